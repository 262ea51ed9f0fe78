/*
 * Holds a text field's settings: first a copy of a parsed button, then values read straight from
 * the control's JSON object in the constructor. The constructor takes the default value first,
 * then parseInputSettings reads the data type, maximum, signup flag, instructions, mask and
 * dictation flag. Every key except the dictation flag is read only when present, so an absent key
 * keeps the field's default: TEXT, 0, false or null. The placeholder and scrollable settings are
 * never read from JSON and come only from setters.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.parsers.PagesParser;

public class TextInput extends FormInput {
    private boolean scrollable;
    private String placeHolder;
    private String defaultValue;
    private DataType dataType = DataType.TEXT;
    private int maxValue;
    private boolean signupField;
    private Instructions instructions;
    private String mask;
    private boolean speechToText;

    /**
     * Reads no JSON, so dataType is TEXT, maxValue is 0 and every other field is null or false.
     */
    public TextInput() {
    }

    public TextInput(SnappiiButton button, JsonObject json) {
        super(button);
        JsonElement defaultEl = json.get("default");
        // An absent "default" leaves defaultValue null; a number such as 5 becomes "5".
        if (defaultEl != null) {
            defaultValue = defaultEl.getAsString();
        }
        parseInputSettings(json);
    }

    /**
     * dataType names the kind of text (email, phone, number…); maxValue is a maximum number or
     * a maximum length, 0 for none; instructions may carry a validationRegex; mask formats the
     * text ('#' a letter or digit, e.g. "(###) ###-####"); speechToText on offers dictation.
     */
    private void parseInputSettings(JsonObject json) {
        if (json.has("dataType")) {
            dataType = DataType.fromString(json.get("dataType").getAsString());
        }
        if (json.has("maxValue")) {
            // getAsInt also accepts a numeric string, so "120" gives 120.
            maxValue = json.get("maxValue").getAsInt();
        }
        if (json.has("isSignupField")) {
            // Only exactly 1 sets the flag; 0, 2 or any other number leaves it false.
            signupField = json.get("isSignupField").getAsInt() == 1;
        }
        if (json.has("instructions")) {
            // A fresh Gson maps the object onto Instructions, so settings of any Gson passed
            // elsewhere in parsing do not apply here.
            instructions = new Gson().fromJson(json.get("instructions"), Instructions.class);
        }
        // An empty mask string is treated as no mask, so getMask returns either null or a
        // non-empty pattern.
        if (json.has("mask") && !json.get("mask").getAsString().isEmpty()) {
            mask = json.get("mask").getAsString();
        }
        // Unlike the keys above, this is assigned on every call, so PagesParser.flag alone decides
        // the value when the key is absent.
        speechToText = PagesParser.flag(json, "speechToText");
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public boolean isSignupField() {
        return signupField;
    }

    public Instructions getInstructions() {
        return instructions;
    }

    public String getMask() {
        return mask;
    }

    public boolean isSpeechToText() {
        return speechToText;
    }
}
