/*
 * Carries a new row's field values with its data source id, so the add can run now or be stored
 * and sent later.
 */
package com.solrafen.snappii.database.query;

import java.util.Map;

/**
 * Adds one row with the given field values.
 */
public class AddDataQuery extends DataQueryBase {
    private static final long serialVersionUID = 1L;

    private Map<String, String> values;

    public static AddDataQuery create(int dataSourceId, Map<String, String> values) {
        AddDataQuery query = new AddDataQuery();
        query.setDataSourceId(dataSourceId);
        // The map is kept as given, not copied.
        query.values = values;
        return query;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
