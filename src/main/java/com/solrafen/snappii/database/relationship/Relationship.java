package com.solrafen.snappii.database.relationship;

import com.google.gson.annotations.SerializedName;

/**
 * Joins the rows of a child data source to a row of a parent one: a child belongs to the parent
 * whose parent id field holds the value of its child id field; many-to-many goes through a
 * junction data source whose rows hold "currentId" (the parent's) and "relatedId" (the child's).
 */
public class Relationship {

    /**
     * SerializedName ties the camel-case names in the JSON to these constants. Renaming a constant
     * keeps working; changing a name string does not.
     */
    public enum Type {
        @SerializedName("oneToOne") ONE_TO_ONE,
        @SerializedName("oneToMany") ONE_TO_MANY,
        @SerializedName("manyToMany") MANY_TO_MANY
    }

    /**
     * No setters: the fields are filled only by deserialization.
     */
    private Type type;
    private int parentDataSourceId;
    private int childDataSourceId;
    private String parentIdField;
    private String childIdField;
    private int junctionTableId;

    public Type getType() {
        return type;
    }

    public int getParentDataSourceId() {
        return parentDataSourceId;
    }

    public int getChildDataSourceId() {
        return childDataSourceId;
    }

    public String getParentIdField() {
        return parentIdField;
    }

    public String getChildIdField() {
        return childIdField;
    }

    public int getJunctionTableId() {
        return junctionTableId;
    }
}
