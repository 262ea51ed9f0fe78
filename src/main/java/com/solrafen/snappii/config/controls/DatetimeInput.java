package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class DatetimeInput extends FormInput {
    private String placeHolder;
    private DataType format;

    public DatetimeInput() {
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public DataType getFormat() {
        return format;
    }

    public void setFormat(DataType format) {
        this.format = format;
    }

    public DatetimeInput(SnappiiButton button, JsonObject json) {
        super(button);
        format = json.has("dateType") ? DataType.fromString(json.get("dateType").getAsString()) : DataType.DATE;
    }
}
