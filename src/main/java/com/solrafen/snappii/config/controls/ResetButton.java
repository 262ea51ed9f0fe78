/*
 * A SnappiiButton subtype that adds no fields or behavior of its own.
 */
package com.solrafen.snappii.config.controls;

public class ResetButton extends SnappiiButton {
    public ResetButton(SnappiiButton button) {
        super(button);
    }
}
