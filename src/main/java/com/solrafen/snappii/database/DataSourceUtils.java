package com.solrafen.snappii.database;

import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;
import com.solrafen.snappii.values.SValue;

import java.util.Map;

public class DataSourceUtils {

    /**
     * Puts a field's value into the item, as text and as a control value.
     */
    public static void fillDataSourceItem(DataSource dataSource, DatasourceItem item, String fieldId, String value) {
        item.getRawValues().put(fieldId, value);
        SValue sValue = new SValue(fieldId);
        sValue.setTextValue(value);
        item.getValues().put(fieldId, sValue);
    }

    /**
     * When the field holds the result of one of the query's aggregate functions, puts the value
     * into the item under the name the query gave that function too.
     */
    public static void fillAggregateDataSourceItem(DataSource dataSource, DatasourceItem item, Aggregates aggregates,
                                                   String fieldId, String value) {
        if (aggregates == null) {
            return;
        }
        for (Map.Entry<String, AggregateFunction> entry : aggregates.getAggregateFunctions().entrySet()) {
            if (fieldId.equals(entry.getValue().getFieldName())) {
                fillDataSourceItem(dataSource, item, entry.getKey(), value);
            }
        }
    }
}
