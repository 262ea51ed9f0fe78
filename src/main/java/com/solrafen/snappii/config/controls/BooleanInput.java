package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class BooleanInput extends FormInput {
    private String yesLabel;
    private String noLabel;
    private String yesValue;
    private String noValue;

    public BooleanInput() {
    }

    public void setYesLabel(String yesLabel) {
        this.yesLabel = yesLabel;
    }

    public void setNoLabel(String noLabel) {
        this.noLabel = noLabel;
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }

    /**
     * The labels shown for on and off, and the values stored for them; the values default to
     * "true" and "false".
     */
    public BooleanInput(SnappiiButton button, JsonObject json) {
        super(button);
        yesLabel = json.has("yesLabel") ? json.get("yesLabel").getAsString() : null;
        noLabel = json.has("noLabel") ? json.get("noLabel").getAsString() : null;
        yesValue = json.has("yesValue") ? json.get("yesValue").getAsString() : "true";
        noValue = json.has("noValue") ? json.get("noValue").getAsString() : "false";
    }
}
