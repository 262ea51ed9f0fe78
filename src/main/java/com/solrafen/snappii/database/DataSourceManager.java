/*
 * Sends each select, add, update and remove to the local or remote implementation by the data
 * source's type in the current config, then clears the source's cached server answers and calls
 * the listeners registered for it. A remote source with no network is served by the local
 * implementation, and each write made then is stored through PendingQueryHelper with the local
 * result; a single-thread executor replays the stored writes each time the system reports a
 * network up. init must run before any query, as it sets the context and both implementations; the
 * remote implementation is given the local one and the cache. Registration and the choice of
 * listeners to call lock on the manager, but the listeners run outside the lock on the caller's
 * thread.
 */
package com.solrafen.snappii.database;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.database.orm.DataSourceHelperImpl;
import com.solrafen.snappii.database.orm.PendingQueryHelper;
import com.solrafen.snappii.database.orm.PendingQueryRecord;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's entry to its data sources; tells the listeners of a data source when its rows change.
 * A local data source's rows are on the device; a remote one's on the server, with a shadow copy
 * on the device. Offline, a remote data source is read from and written to its shadow copy, and
 * the writes are queued; they are sent when a network comes up again.
 */
public class DataSourceManager {

    /**
     * Created eagerly, one per process; the context and implementations are set later by init.
     */
    private static final DataSourceManager INSTANCE = new DataSourceManager();

    /**
     * Each listener maps to the data source ids it was registered for; registering it again
     * replaces that list.
     */
    private final Map<DataSourceInvalidateListener, List<Integer>> listeners = new HashMap<>();
    private final DataSourceCache cache = new DataSourceCache();
    /**
     * One thread, so replays started by several network-up events run one after another and never
     * overlap.
     */
    private final ExecutorService synchronizer = Executors.newSingleThreadExecutor();
    private Context context;
    private LocalImplementation local;
    private RemoteImplementation remote;

    public static DataSourceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the device's store and replays the queued writes each time a network comes up.
     */
    public void init(Context context) {
        this.context = context;
        local = new LocalImplementation(this);
        local.setLocalDataSourceHelper(new DataSourceHelperImpl(context));
        remote = new RemoteImplementation(local, cache, new DataSourceRowCountStorage());
        // Answers cached before this init are dropped.
        cache.clear();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty request matches any network, so every network that comes up queues a sync.
        connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The sync runs on the synchronizer thread, not on the thread that delivers the
                // callback.
                synchronizer.execute(DataSourceManager.this::synchronize);
            }
        });
    }

    private void synchronize() {
        Config config = SnappiiApplication.getConfig();
        // With no config loaded yet nothing is replayed; the next network-up tries again.
        if (config != null) {
            new DatasourceSynchronizer(context, config).startSync();
        }
    }

    private boolean isRemote(int dataSourceId) {
        // The config must be loaded and must know the data source id.
        return SnappiiApplication.getConfig().getDataSourceById(dataSourceId).getType() == DataSource.Type.REMOTE;
    }

    private boolean isOffline(int dataSourceId) {
        // Only a remote source can be offline; a local or favorites source always goes to the
        // device.
        return isRemote(dataSourceId) && !Utils.isNetworkConnected();
    }

    private Implementation implementation(int dataSourceId) {
        return isRemote(dataSourceId) ? remote : local;
    }

    /**
     * Keeps a write made offline, with the answer the shadow copy gave, until it is sent.
     */
    private <T extends DataSourceOperationResult> T queue(DataQueryBase query, T shadowResult) throws IOException {
        PendingQueryHelper helper = PendingQueryHelper.getHelper(context);
        try {
            // An SQLException from storing the write becomes an IOException, so callers handle one
            // exception type; the helper is closed in every case.
            helper.add(new PendingQueryRecord(query, shadowResult));
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            helper.close();
        }
        // The caller gets the shadow copy's answer, such as the key the local add gave the new
        // row.
        return shadowResult;
    }

    public DataSourceSelectResult selectSync(SelectDataQuery query) throws Exception {
        int dataSourceId = query.getDataSourceId();
        // An offline select reads the shadow copy and is not queued, since it changes nothing.
        return isOffline(dataSourceId) ? local.select(query) : implementation(dataSourceId).select(query);
    }

    public DataSourceAddResult add(AddDataQuery query) throws IOException {
        int dataSourceId = query.getDataSourceId();
        // Offline, local.add runs first and writes the shadow copy; its result is both queued and
        // returned.
        DataSourceAddResult result = isOffline(dataSourceId) ? queue(query, local.add(query))
                : implementation(dataSourceId).add(query);
        // Listeners hear of the add on either path, with the new row's key as the only one.
        notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.RECORD_ADDED,
                Collections.singletonList(result.getSnappiiPrimaryKey()), new HashMap<>());
        return result;
    }

    public DataSourceUpdateResult update(UpdateDataQuery query) throws IOException {
        DataSourceUpdateResult result = updateRows(query);
        // The keys come from the result, so an update that matched several rows reports each of
        // them.
        notifyListeners(query.getDataSourceId(), DataSourceInvalidateListener.Reason.RECORD_UPDATED,
                result.getAffectedPrimaryKeys(), new HashMap<>());
        return result;
    }

    private DataSourceUpdateResult updateRows(UpdateDataQuery query) throws IOException {
        int dataSourceId = query.getDataSourceId();
        return isOffline(dataSourceId) ? queue(query, local.update(query)) : implementation(dataSourceId).update(query);
    }

    /**
     * Gives the row with that key new values without telling the listeners.
     */
    public DataSourceUpdateResult update(int dataSourceId, String primaryKey, Map<String, String> newValues,
                                         boolean notify) throws IOException {
        // Same routing and offline queueing as update, but notifyListeners is not called, so the
        // cached server answers are kept too.
        return updateRows(UpdateDataQuery.create(dataSourceId, primaryKey, newValues));
    }

    public DataSourceRemoveResult remove(int dataSourceId, String primaryKey) throws IOException {
        // Offline, the remove is turned into a RemoveDataQuery so that it can be stored with the
        // shadow result.
        DataSourceRemoveResult result = isOffline(dataSourceId)
                ? queue(RemoveDataQuery.create(dataSourceId, primaryKey), local.remove(dataSourceId, primaryKey))
                : implementation(dataSourceId).remove(dataSourceId, primaryKey);
        notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.RECORD_DELETED,
                result.getAffectedPrimaryKeys(), new HashMap<>());
        return result;
    }

    /**
     * With SHADOW, removes the row from the shadow copy of a remote data source only.
     */
    public DataSourceRemoveResult remove(int dataSourceId, String primaryKey, DataSourceType type) throws IOException {
        // SHADOW skips the server, the queue and the listeners; any other type goes through
        // remove, which tells them.
        return type == DataSourceType.SHADOW ? local.remove(dataSourceId, primaryKey) : remove(dataSourceId, primaryKey);
    }

    public synchronized void registerInvalidateListener(DataSourceInvalidateListener listener, Integer... dataSourceIds) {
        // The ids are copied into a new list, so later changes to the caller's array do not touch
        // it.
        listeners.put(listener, new ArrayList<>(Arrays.asList(dataSourceIds)));
    }

    public synchronized void unregisterInvalidateListener(DataSourceInvalidateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Also drops the cached server answers for the data source, as its rows changed.
     */
    public void notifyListeners(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<String> primaryKeys,
                                Map<String, String> changeHandlers) {
        // Dropped before any listener runs, so a listener that selects again does not get one of
        // these cached answers.
        cache.removeByDataSourceId(dataSourceId);
        List<DataSourceInvalidateListener> toNotify = new ArrayList<>();
        // Listeners are collected under the lock and called after it is released, so a callback
        // may register or unregister without a ConcurrentModificationException.
        synchronized (this) {
            for (Map.Entry<DataSourceInvalidateListener, List<Integer>> entry : listeners.entrySet()) {
                if (entry.getValue().contains(dataSourceId)) {
                    toNotify.add(entry.getKey());
                }
            }
        }
        for (DataSourceInvalidateListener listener : toNotify) {
            // Runs on the thread that made the change, which may be a background thread.
            listener.onDataSourceInvalidated(dataSourceId, reason, primaryKeys, changeHandlers);
        }
    }
}
