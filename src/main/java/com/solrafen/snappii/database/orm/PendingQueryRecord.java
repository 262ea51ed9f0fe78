package com.solrafen.snappii.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceOperationResult;

/**
 * A query on a remote data source made offline, kept until it is sent: with the answer the
 * shadow copy gave then (for an add, the key made on the device).
 */
@DatabaseTable(tableName = "pending_queries")
public class PendingQueryRecord {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DataQueryBase query;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DataSourceOperationResult shadowResult;
    /**
     * False by default, so a new record counts as unfinished.
     */
    @DatabaseField
    private boolean finished;

    PendingQueryRecord() {
    }

    public PendingQueryRecord(DataQueryBase query, DataSourceOperationResult shadowResult) {
        this.query = query;
        this.shadowResult = shadowResult;
    }

    public DataQueryBase getQuery() {
        return query;
    }

    public DataSourceOperationResult getShadowResult() {
        return shadowResult;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
