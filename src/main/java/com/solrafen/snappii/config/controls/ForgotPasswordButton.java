/*
 * A SnappiiButton subtype that adds no fields or behavior of its own.
 */
package com.solrafen.snappii.config.controls;

public class ForgotPasswordButton extends SnappiiButton {
    public ForgotPasswordButton(SnappiiButton button) {
        super(button);
    }
}
