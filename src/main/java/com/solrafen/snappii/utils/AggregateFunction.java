package com.solrafen.snappii.utils;

import com.solrafen.snappii.utils.DataSourceEnums.AggregateFunctionType;

import java.io.Serializable;

/**
 * An aggregate a select computes: its type, the field it reads (affected field) and the field of
 * the result row it gives when rows are grouped (field name).
 */
public class AggregateFunction implements Serializable {
    /**
     * Kept fixed so that serialized functions stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * NONE when made by the no-argument constructor, which leaves both fields null.
     */
    private AggregateFunctionType functionType = AggregateFunctionType.NONE;
    private String affectedField;
    private String fieldName;

    public AggregateFunction() {
    }

    public AggregateFunction(AggregateFunctionType functionType, String affectedField, String fieldName) {
        this.functionType = functionType;
        this.affectedField = affectedField;
        this.fieldName = fieldName;
    }

    public AggregateFunctionType getFunctionType() {
        return functionType;
    }

    public String getAffectedField() {
        return affectedField;
    }

    public String getFieldName() {
        return fieldName;
    }
}
