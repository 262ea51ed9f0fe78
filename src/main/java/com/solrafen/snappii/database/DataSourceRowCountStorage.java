package com.solrafen.snappii.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The row total the server last gave for each remote data source.
 */
class DataSourceRowCountStorage {
    /**
     * Keyed by data source id. A ConcurrentHashMap refuses null keys and values, so a missing
     * total must be left out rather than stored as null.
     */
    private final Map<Integer, Integer> totals = new ConcurrentHashMap<>();

    /**
     * Returns the live map, not a copy, so callers' puts change the stored totals.
     */
    Map<Integer, Integer> datasourceTotalCount() {
        return totals;
    }
}
