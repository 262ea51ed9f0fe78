/*
 * Reads a switch's labels and stored values from its config object. The values keep "true" and
 * "false" when the config leaves them out, while the labels fall back to null. Setters can replace
 * any of the four after parsing.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * A switch: its value is yesValue when on and noValue when off.
 */
public class BooleanInput extends FormInput {
    private String yesLabel;
    private String noLabel;
    /**
     * Stored value for the on state; the JSON constructor replaces it only when "yesValue" is
     * present, as it does for noValue below.
     */
    private String yesValue = "true";
    private String noValue = "false";

    public BooleanInput() {
    }

    public BooleanInput(SnappiiButton button, JsonObject json) {
        super(button);
        // Labels have no default: a missing "yesLabel" or "noLabel" key leaves null, unlike the
        // two values, which keep their defaults.
        yesLabel = json.has("yesLabel") ? json.get("yesLabel").getAsString() : null;
        noLabel = json.has("noLabel") ? json.get("noLabel").getAsString() : null;
        if (json.has("yesValue")) {
            yesValue = json.get("yesValue").getAsString();
        }
        if (json.has("noValue")) {
            noValue = json.get("noValue").getAsString();
        }
    }

    public String getYesLabel() {
        return yesLabel;
    }

    public void setYesLabel(String yesLabel) {
        this.yesLabel = yesLabel;
    }

    public String getNoLabel() {
        return noLabel;
    }

    public void setNoLabel(String noLabel) {
        this.noLabel = noLabel;
    }

    public String getYesValue() {
        return yesValue;
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }

    public String getNoValue() {
        return noValue;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }
}
