package com.solrafen.snappii.database;

import com.google.gson.annotations.SerializedName;
import com.solrafen.snappii.database.relationship.Relationship;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A data source of the app config: its rows live on the server (remote, with a shadow copy on
 * the device) or only on the device (local, favorites).
 */
public class DataSource {

    public enum Type {
        @SerializedName("remote") REMOTE,
        @SerializedName("local") LOCAL,
        @SerializedName("favorites") FAVORITES
    }

    private int id;
    private boolean oauth;
    /**
     * These defaults hold when the JSON omits a key, because Gson builds the object through its
     * no-arg constructor.
     */
    private Type type = Type.REMOTE;
    private String primaryKeyField = "snappii_primary_key";
    private List<DataField> fields = new ArrayList<>();
    private List<Relationship> relationships = new ArrayList<>();
    /**
     * Transient, so Gson skips it. It is built from fields on first use.
     */
    private transient Map<String, DataField> fieldMap;

    /**
     * True when the user must give the app access to the data source (OAuth) before a form writes to it.
     */
    public boolean isOAuth() {
        return oauth;
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    /**
     * The fields by id, in the config's order.
     */
    public synchronized Map<String, DataField> getFields() {
        // Built once, so fields added to the list later are not seen. With duplicate ids, the
        // later field wins but keeps the first one's position.
        if (fieldMap == null) {
            fieldMap = new LinkedHashMap<>();
            for (DataField field : fields) {
                fieldMap.put(field.getId(), field);
            }
        }
        return fieldMap;
    }

    public DataField getFieldById(String fieldId) {
        return getFields().get(fieldId);
    }

    public DataField getPrimaryKeyField() {
        DataField field = getFields().get(primaryKeyField);
        // When the key field is not in the config, each call gives a new bare field with that id.
        return field != null ? field : new DataField(primaryKeyField);
    }

    public Iterable<Relationship> getRelationships() {
        return relationships;
    }
}
