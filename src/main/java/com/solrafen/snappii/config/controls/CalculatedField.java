package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * A field whose value is its formula's result: a number, a date and time, or text, as its
 * config type says.
 */
public class CalculatedField extends SnappiiButton {
    private final DataType fieldType;
    private final String formula;
    private final boolean recalculateOnSubmit;

    public CalculatedField(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        String type = json.get("controlType").getAsString();
        // The type comes from the control type's prefix: "Number..." gives NUMBER, "Datetime..."
        // gives DATETIME, and anything else gives TEXT. "controlType" must be present, or reading
        // it throws.
        fieldType = type.startsWith("Number") ? DataType.NUMBER : type.startsWith("Datetime") ? DataType.DATETIME : DataType.TEXT;
        // A missing formula is an empty string, never null.
        formula = json.has("formula") ? json.get("formula").getAsString() : "";
        // Only the integer 1 turns recalculation on; a missing key means off.
        recalculateOnSubmit = json.has("recalculateOnSubmit") && json.get("recalculateOnSubmit").getAsInt() == 1;
    }

    public DataType getFieldType() {
        return fieldType;
    }

    public String getFormula() {
        return formula;
    }

    public boolean isRecalculateOnSubmit() {
        return recalculateOnSubmit;
    }
}
