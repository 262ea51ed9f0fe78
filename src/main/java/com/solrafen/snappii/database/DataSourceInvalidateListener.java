package com.solrafen.snappii.database;

import java.util.List;
import java.util.Map;

/**
 * Told when the rows of a data source change.
 */
public interface DataSourceInvalidateListener {

    enum Reason {
        UNKNOWN, RECORD_ADDED, RECORD_UPDATED, RECORD_DELETED
    }

    /**
     * Called on the thread that made the change, outside the manager's lock.
     */
    void onDataSourceInvalidated(int dataSourceId, Reason reason, List<String> affectedRecordsPrimaryKeys,
                                 Map<String, String> changeHandlers);
}
