/*
 * Parses "formulaFields" once in the constructor into two maps, both keyed by each entry's
 * formulaField. One map gives the target field id and the other gives the data type. Later lookups
 * go by formulaField name.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a file of rows into a data source; "formulaFields" fill fields of each row with
 * formulas ({"formulaField", "fieldId", "dataType"}).
 */
public class FileUploadInput extends FormInput {
    private final Map<String, String> fieldIds = new HashMap<>();
    private final Map<String, DataType> fieldTypes = new HashMap<>();

    public FileUploadInput(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        if (json.has("formulaFields")) {
            for (JsonElement el : json.getAsJsonArray("formulaFields")) {
                JsonObject field = el.getAsJsonObject();
                String formulaField = field.get("formulaField").getAsString();
                // A repeated formulaField overwrites the earlier entry in both maps, so the last
                // one wins.
                fieldIds.put(formulaField, field.get("fieldId").getAsString());
                // A missing "dataType" is parsed as "text", which gives TEXT.
                fieldTypes.put(formulaField, DataType.fromString(field.has("dataType") ? field.get("dataType").getAsString() : "text"));
            }
        }
    }

    public String getFieldIdByFormulaField(String formulaField) {
        return fieldIds.get(formulaField);
    }

    public DataType getFieldDataType(String formulaField) {
        // An unknown formula field gets TEXT here, while getFieldIdByFormulaField returns null for
        // it.
        return fieldTypes.getOrDefault(formulaField, DataType.TEXT);
    }
}
