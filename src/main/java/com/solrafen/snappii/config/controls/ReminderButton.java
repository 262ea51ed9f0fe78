/*
 * A SnappiiButton subtype that adds no fields or behavior of its own.
 */
package com.solrafen.snappii.config.controls;

public class ReminderButton extends SnappiiButton {
    public ReminderButton(SnappiiButton button) {
        super(button);
    }
}
