package com.solrafen.snappii.values;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The values of a control with pages (tabs): which of its pages are shown.
 */
public class SContainerValue extends SFormValue {
    private static final long serialVersionUID = 1L;

    public static class Page implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String id;
        private boolean visible = true;

        public Page(String id) {
            this.id = id;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    private final ArrayList<Page> pages = new ArrayList<>();

    public SContainerValue(String controlId) {
        super(controlId);
    }

    public Page getPageById(String id) {
        for (Page page : pages) {
            if (page.id.equals(id)) {
                return page;
            }
        }
        return null;
    }
}
