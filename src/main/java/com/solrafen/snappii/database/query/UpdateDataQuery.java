package com.solrafen.snappii.database.query;

import java.util.Map;

/**
 * Gives the matching rows new values for some of their fields.
 */
public class UpdateDataQuery extends DataQueryWithWhere {
    private static final long serialVersionUID = 1L;

    private Map<String, String> newValues;

    /**
     * Updates the row with the given primary key.
     */
    public static UpdateDataQuery create(Integer dataSourceId, String primaryKey, Map<String, String> newValues) {
        UpdateDataQuery query = new UpdateDataQuery();
        query.setDataSourceId(dataSourceId);
        // Matched on snappii_primary_key, the same as RemoveDataQuery.create.
        query.setWhereItems(fieldEquals("snappii_primary_key", primaryKey));
        // Kept as given, so later changes to the map show in the query.
        query.newValues = newValues;
        return query;
    }

    public Map<String, String> getNewValues() {
        return newValues;
    }
}
