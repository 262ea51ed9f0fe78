package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;

public class SelectContactButton extends SnappiiButton {
    public SelectContactButton(SnappiiButton button) {
        super(button);
    }

    public void setFieldsFromJsonArray(JsonArray fields) {
    }
}
