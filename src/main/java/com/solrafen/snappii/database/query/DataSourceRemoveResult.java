/*
 * A remove's answer: success and the removed rows' keys.
 */
package com.solrafen.snappii.database.query;

public class DataSourceRemoveResult extends DataSourceChangeResult {
    private static final long serialVersionUID = 1L;
}
