package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class RadioGroup extends FormInput {
    public RadioGroup(SnappiiButton button, JsonObject json, Config config) {
        super(button);
    }
}
