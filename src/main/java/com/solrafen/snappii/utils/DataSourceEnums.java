package com.solrafen.snappii.utils;

/**
 * Only a holder of enums for data source queries and form submission.
 */
public class DataSourceEnums {

    /**
     * What a select computes from its rows: nothing (NONE), their count, the sum, least, greatest
     * or average of a field, or the first or last row (or its field's value).
     */
    public enum AggregateFunctionType {
        NONE, COUNT, SUM, MIN, MAX, AVG, FIRST, LAST
    }

    /**
     * Whether a form adds a row to a data source or changes one.
     */
    public enum SubmissionType {
        ADD, UPDATE
    }
}
