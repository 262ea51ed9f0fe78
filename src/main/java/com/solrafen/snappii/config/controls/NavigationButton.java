/*
 * A button that stores the id of another control it refers to. The id can be read and written
 * through its accessors.
 */
package com.solrafen.snappii.config.controls;

public class NavigationButton extends SnappiiButton {
    private String referControlId;

    public NavigationButton(SnappiiButton button) {
        super(button);
    }

    public String getReferControlId() {
        return referControlId;
    }

    public void setReferControlId(String referControlId) {
        this.referControlId = referControlId;
    }
}
