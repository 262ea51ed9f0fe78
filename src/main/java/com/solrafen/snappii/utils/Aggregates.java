package com.solrafen.snappii.utils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The aggregate functions a grouping select computes for each group, by name.
 */
public class Aggregates implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A LinkedHashMap, so the functions come back in the order they were put.
     */
    private final Map<String, AggregateFunction> aggregateFunctions = new LinkedHashMap<>();

    public Map<String, AggregateFunction> getAggregateFunctions() {
        return aggregateFunctions;
    }
}
