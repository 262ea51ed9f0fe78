/*
 * A drawing button made from a control id alone, with no further settings.
 */
package com.solrafen.snappii.config.controls;

public class DrawingButton extends SnappiiButton {
    public DrawingButton(String controlId) {
        setControlId(controlId);
    }
}
