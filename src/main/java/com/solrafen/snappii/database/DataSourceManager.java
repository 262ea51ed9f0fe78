package com.solrafen.snappii.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's entry to its data sources; tells the listeners of a data source when its rows change.
 */
public class DataSourceManager {

    private static final DataSourceManager INSTANCE = new DataSourceManager();

    private final Map<DataSourceInvalidateListener, List<Integer>> listeners = new HashMap<>();

    public static DataSourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerInvalidateListener(DataSourceInvalidateListener listener, Integer... dataSourceIds) {
        listeners.put(listener, new ArrayList<>(Arrays.asList(dataSourceIds)));
    }

    public synchronized void unregisterInvalidateListener(DataSourceInvalidateListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<String> primaryKeys,
                                Map<String, String> changeHandlers) {
        List<DataSourceInvalidateListener> toNotify = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<DataSourceInvalidateListener, List<Integer>> entry : listeners.entrySet()) {
                if (entry.getValue().contains(dataSourceId)) {
                    toNotify.add(entry.getKey());
                }
            }
        }
        for (DataSourceInvalidateListener listener : toNotify) {
            listener.onDataSourceInvalidated(dataSourceId, reason, primaryKeys, changeHandlers);
        }
    }
}
