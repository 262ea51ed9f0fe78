/*
 * A form input with no settings beyond those passed to its parent constructor.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class CountInput extends FormInput {
    public CountInput(SnappiiButton button, JsonObject json) {
        super(button);
    }
}
