/*
 * Declares every row operation a place of storage must answer (add, remove, select, update and a
 * packed request), so callers work the same whether the rows live on the device or on the server;
 * each operation may fail with an IOException.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;

import java.io.IOException;
import java.util.Map;

/**
 * Where the rows of a data source are kept: on the device (LocalImplementation) or on the
 * server (RemoteImplementation).
 */
interface Implementation {

    /**
     * Add, remove and update each come in two forms: a query object, which is serializable and so
     * can be stored and sent later, and plain id, key and values.
     */
    DataSourceAddResult add(AddDataQuery query) throws IOException;

    DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws IOException;

    DataSourceRemoveResult remove(int dataSourceId, String primaryKey) throws IOException;

    DataSourceRemoveResult remove(RemoveDataQuery query) throws IOException;

    DataSourceRemoveResult removeAll(int childDataSourceId, String childIdField, String parentIdFieldValue) throws IOException;

    DataSourceSelectResult select(SelectDataQuery query) throws IOException;

    DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map<String, String> values) throws IOException;

    DataSourceUpdateResult update(UpdateDataQuery query) throws IOException;

    /**
     * Runs several queries together; the result holds each answer under the name its query had in
     * this map.
     */
    DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) throws IOException;
}
