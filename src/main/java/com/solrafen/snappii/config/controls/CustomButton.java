/*
 * A button with a single setting, a flag that limits it to subscribers; the flag is false until
 * the setter turns it on.
 */
package com.solrafen.snappii.config.controls;

public class CustomButton extends SnappiiButton {
    private boolean availableForSubscribersOnly;

    public CustomButton(SnappiiButton button) {
        super(button);
    }

    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribersOnly;
    }

    public void setAvailableForSubscribersOnly(boolean availableForSubscribersOnly) {
        this.availableForSubscribersOnly = availableForSubscribersOnly;
    }
}
