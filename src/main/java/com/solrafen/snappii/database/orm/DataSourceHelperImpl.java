package com.solrafen.snappii.database.orm;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The device's store of data source rows (data_sources.db). Rows are found by data source and
 * primary key; rows made on the device get the negative of their row id as key, so their keys
 * never meet the server's in a shadow copy.
 */
public class DataSourceHelperImpl extends OrmHelper<DataSourceRecord> {

    public DataSourceHelperImpl(Context context) {
        super(context, "data_sources.db", DataSourceRecord.class);
    }

    /**
     * The rows of a data source in the order they were stored.
     */
    public List<DataSourceRecord> select(int dataSourceId) throws SQLException {
        // The generated id grows with each insert, so ordering by id gives the order stored.
        return dao().queryBuilder().orderBy("id", true)
                .where().eq("dataSourceId", new SelectArg(dataSourceId)).query();
    }

    /**
     * Returns null when no row has the key. When several rows share it, the first found is
     * returned.
     */
    private DataSourceRecord find(int dataSourceId, String primaryKey) throws SQLException {
        return dao().queryBuilder().where().eq("dataSourceId", new SelectArg(dataSourceId))
                .and().eq("snappiiPrimaryKey", new SelectArg(primaryKey)).queryForFirst();
    }

    /**
     * Stores a new row and gives its primary key.
     */
    public String add(int dataSourceId, Integer userId, Map<String, String> values) throws SQLException {
        // The key is null at first, because the row id is only known after create.
        DataSourceRecord record = new DataSourceRecord(dataSourceId, userId, null, values);
        dao().create(record);
        // For example, row id 7 gets key "-7". Until the update, the row has a null key and find()
        // cannot reach it.
        record.setSnappiiPrimaryKey(String.valueOf(-record.getId()));
        dao().update(record);
        return record.getSnappiiPrimaryKey();
    }

    /**
     * Puts the values into the row's, keeping its other fields; no row, no change.
     */
    public void update(Integer dataSourceId, Integer userId, String primaryKey, Map<String, String> values) throws SQLException {
        DataSourceRecord record = find(dataSourceId, primaryKey);
        if (record != null) {
            // Merges the values: fields not in values keep their old values. change() then copies
            // the map and stamps the time.
            record.getDataMap().putAll(values);
            record.change(record.getDataMap());
            dao().update(record);
        }
    }

    /**
     * Replaces the row's values, or stores the row under the given key when there is none.
     */
    public void updateOrCreate(Integer dataSourceId, Integer userId, String primaryKey, Map<String, String> values) throws SQLException {
        DataSourceRecord record = find(dataSourceId, primaryKey);
        if (record == null) {
            // The key is stored as given and is not made negative, so server keys keep their own
            // form.
            dao().create(new DataSourceRecord(dataSourceId, userId, primaryKey, values));
        } else {
            // Replaces the whole map, so fields absent from values are dropped.
            record.change(values);
            dao().update(record);
        }
    }

    public void remove(int dataSourceId, List<String> primaryKeys) throws SQLException {
        List<SelectArg> keys = new ArrayList<>();
        for (String primaryKey : primaryKeys) {
            keys.add(new SelectArg(primaryKey));
        }
        DeleteBuilder<DataSourceRecord, Integer> delete = dao().deleteBuilder();
        // Only this data source's rows are removed. The same key in another data source is
        // untouched.
        delete.where().eq("dataSourceId", new SelectArg(dataSourceId)).and().in("snappiiPrimaryKey", keys);
        delete.delete();
    }

    public void clear(int dataSourceId) throws SQLException {
        DeleteBuilder<DataSourceRecord, Integer> delete = dao().deleteBuilder();
        delete.where().eq("dataSourceId", new SelectArg(dataSourceId));
        delete.delete();
    }

    public void clearAll() throws SQLException {
        // Empties the rows of every data source, keeping the table.
        TableUtils.clearTable(getConnectionSource(), DataSourceRecord.class);
    }

    /**
     * Runs the task's writes as one transaction.
     */
    public <T> T callBatchTasks(Callable<T> task) throws Exception {
        return dao().callBatchTasks(task);
    }
}
