package com.solrafen.snappii.database;

import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.SerializationUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One row of a data source: its field values as text (raw values) and as control values.
 */
public class DatasourceItem implements Serializable {
    /**
     * Items are serialized by copy() and inside stored offline queries. Changing this id makes
     * those stored queries unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Integer dataSourceId;
    private String primaryKey;
    /**
     * Linked maps keep fields in the order they were put.
     */
    private final Map<String, String> rawValues = new LinkedHashMap<>();
    private final Map<String, SValue> values = new LinkedHashMap<>();
    /**
     * Serialized and cloned along with the item.
     */
    private DatasourceItem parentItem;
    private String snappiiUserId;
    private Date snappiiLastUpdate;

    /**
     * A new row, not stored yet.
     */
    public static DatasourceItem createEmpty() {
        return new DatasourceItem();
    }

    /**
     * True when the item is a stored row: it names its data source and its key.
     */
    public static boolean isItemValid(DatasourceItem item) {
        // The item must not be null. A createEmpty() item stays invalid until both its data source
        // and its key are set.
        return item.getDataSourceId() != null && item.getPrimaryKey() != null;
    }

    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setSnappiiPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * True for a row the server reports as deleted (its snappii_is_deleted field is true).
     */
    public boolean isSnappiiIsDeleted() {
        // A missing field, or any text other than "true" in any case, reads as not deleted.
        return Boolean.parseBoolean(rawValues.get("snappii_is_deleted"));
    }

    public void setParentItem(DatasourceItem parentItem) {
        this.parentItem = parentItem;
    }

    public String getSnappiiUserId() {
        return snappiiUserId;
    }

    public void setSnappiiUserId(String snappiiUserId) {
        this.snappiiUserId = snappiiUserId;
    }

    public void setSnappiiLastUpdate(Date snappiiLastUpdate) {
        this.snappiiLastUpdate = snappiiLastUpdate;
    }

    public Map<String, String> getRawValues() {
        return rawValues;
    }

    public Map<String, SValue> getValues() {
        return values;
    }

    /**
     * Rows are the same when they are the same row of the same data source, however often loaded;
     * lists keep a row's selection by this hash.
     */
    @Override
    public boolean equals(Object o) {
        // Values are ignored, so two loads of one row with different values are equal. Two unsaved
        // items, with both id and key null, are equal to each other.
        return o instanceof DatasourceItem && Objects.equals(dataSourceId, ((DatasourceItem) o).dataSourceId)
                && Objects.equals(primaryKey, ((DatasourceItem) o).primaryKey);
    }

    @Override
    public int hashCode() {
        // The hash is built from mutable fields. Changing the id or the key while the item sits in
        // a hash set or map loses it there.
        return Objects.hash(dataSourceId, primaryKey);
    }

    public DatasourceItem copy() {
        // A deep copy: the maps, the SValues and the parent item are all new objects, shared with
        // nothing.
        return SerializationUtils.clone(this);
    }
}
