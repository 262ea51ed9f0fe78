/*
 * Adds no members to DataSourceChangeResult; only its type tells it apart.
 */
package com.solrafen.snappii.database.query;

public class DataSourceUpdateResult extends DataSourceChangeResult {
    private static final long serialVersionUID = 1L;
}
