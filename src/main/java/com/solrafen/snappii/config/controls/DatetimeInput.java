/*
 * Reads the input's format and first value from its config object, keeping DATE as the format when
 * "dateType" is absent.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * A date, a time or both ("dateType"); "default" gives its first value ("now" for the current
 * time).
 */
public class DatetimeInput extends FormInput {
    private String placeHolder;
    /**
     * An unrecognised "dateType" becomes TEXT through DataType.fromString, not DATE: "datetime"
     * gives DATETIME, but "week" gives TEXT.
     */
    private DataType format = DataType.DATE;
    /**
     * Stays null when "default" is absent, and no setter changes it afterwards.
     */
    private String defaultValue;

    public DatetimeInput() {
    }

    public DatetimeInput(SnappiiButton button, JsonObject json) {
        super(button);
        if (json.has("dateType")) {
            format = DataType.fromString(json.get("dateType").getAsString());
        }
        if (json.has("default")) {
            defaultValue = json.get("default").getAsString();
        }
    }

    public String getPlaceHolder() {
        return placeHolder;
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

    public String getDefaultValue() {
        return defaultValue;
    }
}
