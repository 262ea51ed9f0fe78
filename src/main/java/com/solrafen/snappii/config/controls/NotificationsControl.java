/*
 * A control built from a control id alone, adding no fields.
 */
package com.solrafen.snappii.config.controls;

public class NotificationsControl extends SnappiiButton {
    public NotificationsControl(String controlId) {
        setControlId(controlId);
    }
}
