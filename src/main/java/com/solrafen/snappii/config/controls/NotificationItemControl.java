/*
 * A control built from a control id alone, adding no fields.
 */
package com.solrafen.snappii.config.controls;

public class NotificationItemControl extends SnappiiButton {
    public NotificationItemControl(String controlId) {
        setControlId(controlId);
    }
}
