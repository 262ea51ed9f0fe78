package com.solrafen.snappii.database.query;

import java.util.List;

/**
 * The primary keys of the rows an update or a remove touched.
 */
public abstract class DataSourceChangeResult extends DataSourceOperationResult {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set.
     */
    private List<String> affectedPrimaryKeys;

    public List<String> getAffectedPrimaryKeys() {
        return affectedPrimaryKeys;
    }

    public void setAffectedPrimaryKeys(List<String> affectedPrimaryKeys) {
        this.affectedPrimaryKeys = affectedPrimaryKeys;
    }
}
