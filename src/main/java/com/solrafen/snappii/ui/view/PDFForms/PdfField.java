package com.solrafen.snappii.ui.view.PDFForms;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A form field of a PDF page, as the page's script reports it.
 */
public class PdfField {
    private static final Gson GSON = new Gson();

    public int fieldId;
    public String name;
    public String value;
    public ItemType itemType = new ItemType();

    public static class ItemType {
        public String type;
        public String subtype;
    }

    static PdfField fromJson(String json) {
        return GSON.fromJson(json, PdfField.class);
    }

    /**
     * The field as the page's script takes it; without its value unless withValue.
     */
    public JsonElement toJson(boolean withValue) {
        JsonObject json = GSON.toJsonTree(this).getAsJsonObject();
        if (!withValue) {
            json.remove("value");
        }
        return json;
    }
}
