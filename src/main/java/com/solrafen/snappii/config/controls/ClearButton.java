/*
 * A button with no settings of its own beyond what its parent holds.
 */
package com.solrafen.snappii.config.controls;

public class ClearButton extends SnappiiButton {
    public ClearButton(SnappiiButton button) {
        super(button);
    }
}
