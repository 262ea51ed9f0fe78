package com.solrafen.snappii.database;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.TableSelectionDataMapping;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSourceUtils {

    /**
     * Puts a field's value into the item, as text and as a control value.
     */
    public static void fillDataSourceItem(DataSource dataSource, DatasourceItem item, String fieldId, String value) {
        // The text and the control value go under the same field id, so readers of either map see
        // the same value.
        item.getRawValues().put(fieldId, value);
        SValue sValue = new SValue(fieldId);
        sValue.setTextValue(value);
        item.getValues().put(fieldId, sValue);
    }

    /**
     * The rows of the child data source joined one-to-one to the item: those whose child id field
     * holds the item's parent id field.
     */
    public static DataSourceSelectResult getOneToOneDatasourceItemSync(int childDataSourceId, DatasourceItem item,
                                                                      NewSnappiiRequestor requestor) throws Exception {
        Config config = SnappiiApplication.getConfig();
        // The relationship links the two data sources. For example, a child row matches when its
        // child id field holds the same text as the item's parent id field.
        Relationship relationship = RelationshipUtils.getCommonRelationship(config.getDataSourceById(childDataSourceId),
                config.getDataSourceById(item.getDataSourceId()));
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(childDataSourceId);
        // The value is the item's raw text. When the item lacks the parent id field, the clause
        // compares against null.
        query.setWhereItems(DataQueryWithWhere.fieldEquals(relationship.getChildIdField(),
                item.getRawValues().get(relationship.getParentIdField())));
        return DataSourceManager.getInstance().selectSync(query);
    }

    /**
     * The row's values for the form's inputs the mappings name: each the value of the mapped field,
     * under the input's id.
     */
    public static List<SValue> getSValues(int dataSourceId, List<TableSelectionDataMapping> mappings,
                                          Map<String, SValue> values) {
        List<SValue> inputValues = new ArrayList<>();
        for (TableSelectionDataMapping mapping : mappings) {
            // Each result takes the input's id, not the data field's id. The list follows the
            // order of the mappings.
            SValue value = new SValue(mapping.getInputFieldId());
            SValue fieldValue = values.get(mapping.getDataFieldId());
            // A field the row lacks gives empty text, not null, so every mapping still yields one
            // value.
            value.setTextValue(fieldValue != null ? fieldValue.getTextValue() : "");
            inputValues.add(value);
        }
        return inputValues;
    }

    /**
     * When the field holds the result of one of the query's aggregate functions, puts the value
     * into the item under the name the query gave that function too.
     */
    public static void fillAggregateDataSourceItem(DataSource dataSource, DatasourceItem item, Aggregates aggregates,
                                                   String fieldId, String value) {
        // With no aggregates, nothing is added.
        if (aggregates == null) {
            return;
        }
        // When several functions name the same field, the value is put under each of their names.
        // fieldId must not be null here.
        for (Map.Entry<String, AggregateFunction> entry : aggregates.getAggregateFunctions().entrySet()) {
            if (fieldId.equals(entry.getValue().getFieldName())) {
                fillDataSourceItem(dataSource, item, entry.getKey(), value);
            }
        }
    }
}
