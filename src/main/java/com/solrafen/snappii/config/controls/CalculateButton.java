/*
 * A button holding the ids of the calculated fields it works on; the getter returns the live list,
 * so callers add to it directly.
 */
package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

public class CalculateButton extends SnappiiButton {
    private List<String> calculatedFieldsId = new ArrayList<>();

    public CalculateButton(SnappiiButton button) {
        super(button);
    }

    public List<String> getCalculatedFieldsId() {
        return calculatedFieldsId;
    }
}
