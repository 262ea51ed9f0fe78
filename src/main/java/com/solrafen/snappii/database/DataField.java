package com.solrafen.snappii.database;

import java.io.Serializable;

/**
 * One field of a data source, named by its id: the key of its value in a row.
 */
public class DataField implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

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
}
