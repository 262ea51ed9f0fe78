package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;

public class ChartControl extends SnappiiButton {
    private FieldId fieldId;

    public ChartControl(SnappiiButton button, JsonObject json, Config config) {
        super(button);
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }
}
