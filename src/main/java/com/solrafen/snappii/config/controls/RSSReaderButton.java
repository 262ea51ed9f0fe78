/*
 * A feed button built from a control id that stores a tab id and a tab type, plus both a fixed URL
 * string and a field id for a URL.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class RSSReaderButton extends SnappiiButton {
    private String tabId;
    private String tabType;
    /**
     * urlFieldId and url are separate fields, so setting one does not clear the other.
     */
    private FieldId urlFieldId;
    private String url;

    public RSSReaderButton(String controlId) {
        setControlId(controlId);
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
