package com.solrafen.snappii.database.query;

import java.io.Serializable;

/**
 * An operation on one data source. Queries are serializable: those made offline are stored until
 * they are sent.
 */
public abstract class DataQueryBase implements Serializable {
    /**
     * Changing this id makes every stored offline query unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int dataSourceId;

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }
}
