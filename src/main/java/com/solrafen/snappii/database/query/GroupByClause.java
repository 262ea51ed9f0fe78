/*
 * Serializable holder of a select's group-by fields.
 */
package com.solrafen.snappii.database.query;

import com.solrafen.snappii.database.DataField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields a select groups its rows by.
 */
public class GroupByClause implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty and is never replaced; callers add fields through the list getFields returns.
     */
    private final List<DataField> fields = new ArrayList<>();

    public List<DataField> getFields() {
        return fields;
    }
}
