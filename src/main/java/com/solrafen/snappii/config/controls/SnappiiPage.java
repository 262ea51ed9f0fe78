/*
 * A titled page holding an ordered list of controls. The no-argument constructor starts with an
 * empty list, while the two-argument constructor and setControls keep whatever list they are
 * given, null included; the title has no setter.
 */
package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

public class SnappiiPage {
    private String title;
    private List<Control> controls = new ArrayList<>();

    public SnappiiPage() {
    }

    public SnappiiPage(String title, List<Control> controls) {
        this.title = title;
        this.controls = controls;
    }

    public String getTitle() {
        return title;
    }

    public List<Control> getControls() {
        return controls;
    }

    public void setControls(List<Control> controls) {
        this.controls = controls;
    }
}
