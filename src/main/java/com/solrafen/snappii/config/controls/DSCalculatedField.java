package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class DSCalculatedField extends SnappiiButton {
    public DSCalculatedField(SnappiiButton button, JsonObject json, Config config) {
        super(button);
    }
}
