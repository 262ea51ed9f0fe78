package com.solrafen.snappii.database.query;

/**
 * Removes the matching rows.
 */
public class RemoveDataQuery extends DataQueryWithWhere {
    private static final long serialVersionUID = 1L;

    /**
     * Removes the row with the given primary key.
     */
    public static RemoveDataQuery create(int dataSourceId, String primaryKey) {
        // A single row is matched on the field snappii_primary_key, so removing it is the children
        // case with that field and the key as value.
        return createForChildren(dataSourceId, "snappii_primary_key", primaryKey);
    }

    /**
     * Removes the rows whose child id field holds the parent's id.
     */
    public static RemoveDataQuery createForChildren(int dataSourceId, String childIdField, String parentIdFieldValue) {
        RemoveDataQuery query = new RemoveDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setWhereItems(fieldEquals(childIdField, parentIdFieldValue));
        return query;
    }
}
