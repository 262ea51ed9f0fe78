/*
 * A form input for a drawing, holding a default value that only its setter fills.
 */
package com.solrafen.snappii.config.controls;

public class DrawingInput extends FormInput {
    private String defaultValue;

    public DrawingInput(SnappiiButton button) {
        super(button);
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
