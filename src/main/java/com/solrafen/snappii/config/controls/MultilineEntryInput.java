package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class MultilineEntryInput extends FormInput {
    public MultilineEntryInput(SnappiiButton button) {
        super(button);
    }

    public void parseFromJson(JsonObject json, Config config, Gson gson) {
    }
}
