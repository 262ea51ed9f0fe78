package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * The value of a group of radio buttons: the value of the chosen one.
 */
public class RadioGroup extends FormInput {

    /**
     * json and config are not read; only the button is used.
     */
    public RadioGroup(SnappiiButton button, JsonObject json, Config config) {
        super(button);
    }
}
