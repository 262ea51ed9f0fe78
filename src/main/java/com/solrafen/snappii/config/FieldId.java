package com.solrafen.snappii.config;

import com.google.gson.JsonElement;
import com.solrafen.snappii.database.DataField;

/**
 * Names a data field that a control shows or fills; the config writes it in angle brackets, as
 * in "<price>".
 */
public class FieldId {
    private final String id;

    private FieldId(String id) {
        this.id = id;
    }

    public static FieldId parseFromJson(JsonElement element) {
        // The element must be a JSON primitive; getAsString throws on an object or array.
        return fromString(element.getAsString());
    }

    public static FieldId fromString(String text) {
        // Every angle bracket is removed, not just the outer pair, then the text is trimmed: "
        // <price> " gives "price".
        return new FieldId(text.replace("<", "").replace(">", "").trim());
    }

    public static FieldId fromDataField(DataField field) {
        // The field's id is taken as is, with no brackets stripped.
        return new FieldId(field.getId());
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
