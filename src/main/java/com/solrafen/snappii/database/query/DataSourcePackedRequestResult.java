package com.solrafen.snappii.database.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answers to the queries of a packed request, by the names the queries were sent under.
 */
public class DataSourcePackedRequestResult {
    /**
     * Keeps insertion order. Setting the same name twice keeps the last result.
     */
    private final Map<String, DataSourceOperationResult> results = new LinkedHashMap<>();

    public void setResultFor(String queryName, DataSourceOperationResult result) {
        results.put(queryName, result);
    }

    public DataSourceOperationResult getResultFor(String queryName) {
        // Null for a name with no result.
        return results.get(queryName);
    }
}
