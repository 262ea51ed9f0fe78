package com.solrafen.snappii.ui.view.PDFForms;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A form field of a PDF page, as the page's script reports it.
 */
public class PdfField {
    private static final Gson GSON = new Gson();

    public int fieldId;
    public String name;
    public String value;
    /**
     * This is created up front, so it is non-null when the JSON omits itemType. An explicit null
     * in the JSON still replaces it.
     */
    public ItemType itemType = new ItemType();

    public static class ItemType {
        public String type;
        public String subtype;
    }

    /**
     * When the JSON carries no id, fieldId is left at 0.
     */
    static PdfField fromJson(String json) {
        return GSON.fromJson(json, PdfField.class);
    }

    /**
     * The field as the page's script takes it.
     */
    public JsonElement toJson(boolean withValue) {
        return GSON.toJsonTree(this);
    }
}
