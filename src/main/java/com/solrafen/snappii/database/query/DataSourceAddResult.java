/*
 * Adds to the success flag the key of the new row, such as the negative key a row stored on the
 * device gets.
 */
package com.solrafen.snappii.database.query;

/**
 * The primary key the added row was given.
 */
public class DataSourceAddResult extends DataSourceOperationResult {
    private static final long serialVersionUID = 1L;

    private String snappiiPrimaryKey;

    public String getSnappiiPrimaryKey() {
        return snappiiPrimaryKey;
    }

    public void setSnappiiPrimaryKey(String snappiiPrimaryKey) {
        this.snappiiPrimaryKey = snappiiPrimaryKey;
    }
}
