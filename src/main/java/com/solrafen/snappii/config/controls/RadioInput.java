package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class RadioInput extends FormInput {
    public RadioInput(SnappiiButton button, JsonObject json, Config config) {
        super(button);
    }
}
