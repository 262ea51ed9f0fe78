/*
 * A button that stores which field holds a location, set through setLocationFieldId after
 * construction.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class GetDirectionsButton extends SnappiiButton {
    private FieldId locationFieldId;

    public GetDirectionsButton(SnappiiButton button) {
        super(button);
    }

    public void setLocationFieldId(FieldId locationFieldId) {
        this.locationFieldId = locationFieldId;
    }
}
