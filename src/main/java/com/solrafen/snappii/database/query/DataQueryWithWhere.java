package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on the rows that its where items match, among the children of its parent item when it
 * has one.
 */
public abstract class DataQueryWithWhere extends DataQueryBase {
    private static final long serialVersionUID = 1L;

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

    static List<WhereItem> fieldEquals(String fieldId, String value) {
        List<WhereItem> whereItems = new ArrayList<>();
        whereItems.add(new WhereItem(new DataField(fieldId), AdvancedSearchCondition.EQUALS, value, "AND"));
        return whereItems;
    }
}
