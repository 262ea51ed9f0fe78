package com.solrafen.snappii.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of a data source kept on the device: a local data source's row or a row of a remote
 * one's shadow copy. One table holds the rows of every data source.
 */
@DatabaseTable(tableName = "data_source_records")
public class DataSourceRecord {
    /**
     * The local key of a row made on the device is derived from this id.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Indexed because every lookup filters by data source.
     */
    @DatabaseField(index = true)
    private Integer dataSourceId;
    @DatabaseField
    private String snappiiPrimaryKey;
    @DatabaseField
    private Integer snappiiUserId;
    @DatabaseField
    private Date snappiiLastUpdate;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> dataMap = new LinkedHashMap<>();

    /**
     * ORMLite needs this constructor to build records when reading.
     */
    public DataSourceRecord() {
    }

    DataSourceRecord(Integer dataSourceId, Integer snappiiUserId, String snappiiPrimaryKey, Map<String, String> dataMap) {
        this.dataSourceId = dataSourceId;
        this.snappiiUserId = snappiiUserId;
        this.snappiiPrimaryKey = snappiiPrimaryKey;
        change(dataMap);
    }

    int getId() {
        return id;
    }

    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public String getSnappiiPrimaryKey() {
        return snappiiPrimaryKey;
    }

    void setSnappiiPrimaryKey(String snappiiPrimaryKey) {
        this.snappiiPrimaryKey = snappiiPrimaryKey;
    }

    public Integer getSnappiiUserId() {
        return snappiiUserId;
    }

    public Date getSnappiiLastUpdate() {
        return snappiiLastUpdate;
    }

    /**
     * The field values by field id; changes to the map change the record.
     */
    public Map<String, String> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, String> dataMap) {
        // Copies the map, so later changes to the caller's map do not reach the record. A null map
        // throws.
        this.dataMap = new LinkedHashMap<>(dataMap);
    }

    /**
     * Replaces the values and marks the record as changed now.
     */
    void change(Map<String, String> dataMap) {
        // setDataMap copies first, so passing getDataMap() back in is safe.
        setDataMap(dataMap);
        // The time comes from the device clock.
        snappiiLastUpdate = new Date();
    }
}
