package com.solrafen.snappii.database;

import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.SerializationUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a data source: its field values as text (raw values) and as control values.
 */
public class DatasourceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer dataSourceId;
    private String primaryKey;
    private final Map<String, String> rawValues = new LinkedHashMap<>();
    private final Map<String, SValue> values = new LinkedHashMap<>();

    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Map<String, String> getRawValues() {
        return rawValues;
    }

    public Map<String, SValue> getValues() {
        return values;
    }

    public DatasourceItem copy() {
        return SerializationUtils.clone(this);
    }
}
