package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.ui.validation.Validation;

import java.util.ArrayList;
import java.util.List;

/**
 * A control that takes a value from the user and is validated and submitted with its form.
 */
public class FormInput extends SnappiiButton {
    private FieldId fieldId;
    private boolean required;
    private boolean saveInputHistory;
    /**
     * Gson skips transient fields, so these rules never come from the JSON; with the no-arg
     * constructor the list starts empty, never null.
     */
    private transient List<Validation> validations = new ArrayList<>();

    public FormInput() {
    }

    public FormInput(SnappiiButton button) {
        super(button);
    }

    /**
     * Reads the settings every input shares; "required" is 1 or true for a required input.
     */
    public static void parseFromJson(JsonObject json, FormInput input) {
        JsonElement requiredEl = json.get("required");
        // When "required" is absent the flag keeps its earlier value, which is false on a new
        // input.
        if (requiredEl != null) {
            String required = requiredEl.getAsString();
            // Only "1" or any casing of "true" counts, so "0", "yes" or "" all give false.
            input.required = "1".equals(required) || "true".equalsIgnoreCase(required);
        }
        // Unlike "required", only the string "1" turns history on; "true" leaves it off.
        input.saveInputHistory = json.has("saveInputHistory") && "1".equals(json.get("saveInputHistory").getAsString());
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSaveInputHistory() {
        return saveInputHistory;
    }

    public List<Validation> getValidations() {
        return validations;
    }
}
