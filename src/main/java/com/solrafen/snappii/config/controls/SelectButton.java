package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class SelectButton extends SnappiiButton {
    public SelectButton(SnappiiButton button, JsonObject json) {
        super(button);
    }
}
