/*
 * Replays data source writes that were queued while offline, in stored order, against the server.
 * The constructor loads the unfinished pending query records once. startSync then sends each
 * record through the shared requestor, marks each successful one finished and saves it, and at the
 * end notifies listeners of each data source that changed. When a queued add succeeds, the shadow
 * row's local key is mapped to the key the server assigned, and later queued queries on the same
 * data source have their primary key filters rewritten through that map before they are sent. The
 * shadow row is then swapped for the row fetched from the server.
 */
package com.solrafen.snappii.database;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.PendingQueryHelper;
import com.solrafen.snappii.database.orm.PendingQueryRecord;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;

import java.io.InvalidClassException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class DatasourceSynchronizer {
    private Context context;
    private Config config;

    /**
     * Snapshot taken once in the constructor; startSync walks this list as loaded and does not
     * reload it.
     */
    private List<PendingQueryRecord> pendingQueries;

    public DatasourceSynchronizer(Context context, Config config) {
        this.context = context;
        this.config = config;

        init();
    }

    /**
     * Loads the unfinished records through the helper and closes the helper in finally, so it is
     * closed on failure too.
     */
    private void init() {
        PendingQueryHelper helper = PendingQueryHelper.getHelper(context);
        try {
            // If this read fails, pendingQueries stays null; getCount then reports 0, and
            // startSync reports failure.
            pendingQueries = helper.getUnfinished();
        } catch (SQLException ex) {
            Throwable t = ex.getCause();
            // InvalidClassException is the java.io serialization error for a stored class that no
            // longer matches; in that case the unfinished records are deleted, and a failure of
            // that delete is only logged.
            if (t instanceof InvalidClassException) {
                try {
                    helper.deleteUnfinished();
                } catch (Exception exception) {
                    Timber.e(exception);
                }
            }
            Timber.e(ex);
        } finally {
            helper.close();
        }
    }

    public int getCount() {
        return pendingQueries != null ? pendingQueries.size() : 0;
    }

    /**
     * Sync.
     * @return true if sync finished with no errors, false otherwise.
     */
    public boolean startSync() {
        boolean success = true;

        PendingQueryHelper helper = PendingQueryHelper.getHelper(context);
        try {
            // Per data source id, maps a shadow row's local primary key to the key the server gave
            // it. For example, an add queued with key s1 that the server stores as 42 yields
            // {dataSourceId: {s1 -> 42}}. The map is built fresh for each sync.
            Map<Integer, Map<String, String>> dataSourceToKeyTransitionMap = new HashMap<>();
            // init failed to load the list
            if (pendingQueries == null) {
                return false;
            }
            int count = pendingQueries.size();

            Timber.i("Pending queries to execute: %s", count);

            if (count > 0) {
                Set<Integer> affectedDataSources = new HashSet<>();

                Integer dbAppId = config.getAppDbId();
                int userId = SnappiiApplication.getInstance().getUserInfo().getID();

                // Any exception ends the loop early: the remaining queries stay unfinished and
                // success becomes false, but listeners of data sources already changed are still
                // notified.
                try {
                    for (PendingQueryRecord pendingQueryRecord: pendingQueries) {
                        DataQueryBase dataSourceQuery = pendingQueryRecord.getQuery();

                        Timber.i("Execute pending query %s", dataSourceQuery.toString());

                        if (dataSourceQuery instanceof DataQueryWithWhere) {
                            // The rewrite runs before sending, so an update or remove queued
                            // against s1 goes out with 42 once the earlier add succeeded in this
                            // same pass.
                            Map<String, String> primaryKeysMap = dataSourceToKeyTransitionMap.get(dataSourceQuery.getDataSourceId());
                            if (primaryKeysMap != null && !primaryKeysMap.isEmpty()) {
                                substitutePrimaryKeys((DataQueryWithWhere) dataSourceQuery, primaryKeysMap);
                            }
                        }

                        // Check for data bugs
                        if (dataSourceQuery instanceof AddDataQuery && ((AddDataQuery) dataSourceQuery).getValues() == null) {
                            Timber.e("AddDataQuery with null values");
                            // A skipped record is not marked finished and does not change success.
                            continue;
                        }

                        // Perform query
                        DataSourceOperationResult operationResult = NewSnappiiRequestor.getSharedInstance().performQuery(dataSourceQuery, config, dbAppId, userId);
                        // Once false, success stays false, but later queries are still sent; a
                        // failed query is not marked finished.
                        success = success && operationResult.isSuccess();
                        if (operationResult.isSuccess()) {
                            Timber.i("Query successfully executed.");

                            // If the transaction is executed, do the following:
                            // - remember the PK transition for later pending queries
                            // - replace the shadow row with the row selected from the server.

                            if (dataSourceQuery instanceof AddDataQuery && operationResult instanceof DataSourceAddResult) {
                                Timber.i("Postprocess pended AddDataQuery.");
                                // Store pk->pk transitions
                                String oldKey = ((DataSourceAddResult) pendingQueryRecord.getShadowResult()).getSnappiiPrimaryKey();
                                String newKey = ((DataSourceAddResult) operationResult).getSnappiiPrimaryKey();
                                int dataSourceId = dataSourceQuery.getDataSourceId();

                                Map<String, String> pkTransitionMap = dataSourceToKeyTransitionMap.get(dataSourceId);
                                if (pkTransitionMap == null) {
                                    pkTransitionMap = new HashMap<>();
                                    dataSourceToKeyTransitionMap.put(dataSourceId, pkTransitionMap);
                                }
                                pkTransitionMap.put(oldKey, newKey);

                                Timber.i("Removing from shadow datasource.");
                                // Remove by the old key first, then fetch the row by the new key,
                                // so the local copy holds the server's version under the server's
                                // key.
                                DataSourceManager.getInstance().remove(dataSourceQuery.getDataSourceId(), oldKey, DataSourceType.SHADOW);
                                DataSourceManager.getInstance().selectSync(createSelectQueryForPk(dataSourceQuery.getDataSourceId(),  newKey));
                            }

                            affectedDataSources.add(dataSourceQuery.getDataSourceId());
                            pendingQueryRecord.setFinished(true);
                            // Each record is saved as finished right after its own success, so an
                            // exception later in the loop leaves earlier records finished.
                            helper.update(pendingQueryRecord);
                        } else {
                            Timber.e("Query execution error.");
                        }
                    }

                } catch (Exception ex) {
                    success = false;
                    Timber.e(ex, "startSync error: %s", ex.getMessage());
                }

                // Notify all affected data source listeners
                notifyDataSourceListeners(affectedDataSources);

            } else {
                Timber.i("No pending queries to synchronize.");
            }

        } finally {
            helper.close();
        }


        return success;
    }

    /**
     * The set holds each id once, so each data source's listeners are notified once, with reason
     * UNKNOWN and an empty map, however many queries touched it.
     */
    private void notifyDataSourceListeners(Set<Integer> affectedDataSources) {
        for (Integer dataSourceId: affectedDataSources) {
            DataSourceManager.getInstance().notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.UNKNOWN, null, new HashMap<>());
        }
    }

    /**
     * Changes the given query's where items in place. For each item filtering on the field with id
     * snappii_primary_key, each query var whose value is a known old key gets the new key; values
     * not in the map are left as they are.
     */
    private void substitutePrimaryKeys(DataQueryWithWhere dataQuery, Map<String, String> pkTransitionMap) {
        List<WhereItem> whereItems = dataQuery.getWhereItems();
        for (WhereItem whereItem : whereItems) {
            if (whereItem.getField().getId().equals("snappii_primary_key")) {
                Map<String, String> queryVars = whereItem.getQueryVars();
                for (Map.Entry<String, String> queryVar: queryVars.entrySet()) {
                    String oldKey = queryVar.getValue();
                    if (pkTransitionMap.containsKey(oldKey)) {
                        queryVar.setValue(pkTransitionMap.get(oldKey));
                    }
                }
            }
        }
    }

    /**
     * Builds a one-row select whose single where item is the data source's primary key field
     * EQUALS the given key; the id must be found in config.
     */
    private SelectDataQuery createSelectQueryForPk(int dataSourceId, String key) {
        DataSource dataSource = config.getDataSourceById(dataSourceId);
        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(dataSourceId);
        selectDataQuery.setPageSize(1);
        DataField primaryKeyField = dataSource.getPrimaryKeyField();
        selectDataQuery.setWhereItems(Collections.singletonList(new WhereItem(primaryKeyField, AdvancedSearchCondition.EQUALS, key, "AND")));
        return selectDataQuery;
    }
}
