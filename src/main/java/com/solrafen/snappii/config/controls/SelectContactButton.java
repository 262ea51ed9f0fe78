package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A button that fills inputs of its form from a contact the user picks; "formulaFields" name the
 * contact's field ("name", "phone" or "email") that fills each input ({"formulaField", "fieldId"}).
 */
public class SelectContactButton extends SnappiiButton {
    private final Map<String, String> contactFields = new LinkedHashMap<>();

    public SelectContactButton(SnappiiButton button) {
        super(button);
    }

    public void setFieldsFromJsonArray(JsonArray fields) {
        // A missing "fieldId" or "formulaField" makes get return null and the line throws. Entries
        // add to those from earlier calls.
        for (JsonElement el : fields) {
            JsonObject field = el.getAsJsonObject();
            // A repeated fieldId keeps the last formulaField, at its first position in the map's
            // order.
            contactFields.put(field.get("fieldId").getAsString(), field.get("formulaField").getAsString());
        }
    }

    /**
     * The contact's field that fills each input, by the input's control id.
     */
    public Map<String, String> getContactFields() {
        return contactFields;
    }
}
