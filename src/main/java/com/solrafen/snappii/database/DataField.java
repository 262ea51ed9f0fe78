package com.solrafen.snappii.database;

import java.io.Serializable;

/**
 * One field of a data source, named by its id: the key of its value in a row.
 */
public class DataField implements Serializable {
    /**
     * Kept at 1 so that serialized fields stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private boolean hidden;

    public DataField() {
    }

    public DataField(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFieldType(String type) {
        this.type = type;
    }

    /**
     * The field's caption; its id when it has none.
     */
    public String getName() {
        // A field "f1" with no name shows "f1".
        return name != null ? name : id;
    }

    /**
     * What the field holds: "text" (when not given), "numeric", "boolean", "date", "datetime",
     * "time", "image", "audio", "video", "location" or "photoset".
     */
    public String getFieldType() {
        return type != null ? type : "text";
    }

    /**
     * True for a field the app keeps but does not show.
     */
    public boolean isHidden() {
        return hidden;
    }
}
