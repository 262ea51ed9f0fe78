/*
 * A button type with no settings beyond those copied from the parsed button.
 */
package com.solrafen.snappii.config.controls;

public class SignupButton extends SnappiiButton {
    public SignupButton(SnappiiButton button) {
        super(button);
    }
}
