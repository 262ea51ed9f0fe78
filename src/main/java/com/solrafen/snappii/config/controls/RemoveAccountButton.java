/*
 * A SnappiiButton subtype that adds no fields or behavior of its own.
 */
package com.solrafen.snappii.config.controls;

public class RemoveAccountButton extends SnappiiButton {
    public RemoveAccountButton(SnappiiButton button) {
        super(button);
    }
}
