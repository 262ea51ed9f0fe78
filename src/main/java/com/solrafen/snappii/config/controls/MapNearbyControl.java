/*
 * A control built from a control id alone, with no fields of its own.
 */
package com.solrafen.snappii.config.controls;

public class MapNearbyControl extends SnappiiButton {
    public MapNearbyControl(String controlId) {
        setControlId(controlId);
    }
}
