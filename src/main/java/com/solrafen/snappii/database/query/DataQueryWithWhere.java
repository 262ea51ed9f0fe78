/*
 * Holds the where items and optional parent item that row-picking queries share, turns the items
 * into JSON for the server, and builds the single equality filter that joins a child data source
 * to a parent row.
 */
package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DatasourceItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on the rows that its where items match, among the children of its parent item when it
 * has one.
 */
public abstract class DataQueryWithWhere extends DataQueryBase {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty rather than null, so formatWhereClauses works before any items are set;
     * setWhereItems keeps the given list as is.
     */
    private List<WhereItem> whereItems = new ArrayList<>();
    private DatasourceItem parentDataSourceItem;

    public List<WhereItem> getWhereItems() {
        return whereItems;
    }

    public void setWhereItems(List<WhereItem> whereItems) {
        this.whereItems = whereItems;
    }

    public DatasourceItem getParentDataSourceItem() {
        return parentDataSourceItem;
    }

    public void setParentDataSourceItem(DatasourceItem parentDataSourceItem) {
        this.parentDataSourceItem = parentDataSourceItem;
    }

    /**
     * The where items as the server takes them: field, condition, value and comparator each.
     */
    public JSONArray formatWhereClauses() throws JSONException {
        JSONArray clauses = new JSONArray();
        for (WhereItem item : whereItems) {
            // Only the "single" query var is sent as the value; JSONObject.put with a null value
            // removes the key, so a clause without a field or value has no entry for it.
            clauses.put(new JSONObject()
                    .put("fieldId", item.getField() != null ? item.getField().getId() : null)
                    .put("condition", item.getCondition())
                    .put("value", item.getQueryVars().get("single"))
                    .put("comparator", item.getComparator()));
        }
        return clauses;
    }

    /**
     * For example fieldEquals("parent_id", "42") gives one item: field parent_id EQUALS 42, joined
     * with AND.
     */
    public static List<WhereItem> fieldEquals(String fieldId, String value) {
        List<WhereItem> whereItems = new ArrayList<>();
        whereItems.add(new WhereItem(new DataField(fieldId), AdvancedSearchCondition.EQUALS, value, "AND"));
        return whereItems;
    }
}
