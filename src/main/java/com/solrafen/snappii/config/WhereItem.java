package com.solrafen.snappii.config;

import com.solrafen.snappii.database.DataField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One term of a query's filter: a field, a condition and the value it is tested against (the
 * query variable "single"), and the comparator (AND or OR) that joins it to the next term.
 */
public class WhereItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DataField field;
    private AdvancedSearchCondition condition;
    private final HashMap<String, String> queryVars = new HashMap<>();
    /**
     * AND unless the four-argument constructor gives another comparator.
     */
    private String comparator = "AND";

    /**
     * Leaves the condition and value for setCondition and setQueryVarValue to set later.
     */
    public WhereItem(DataField field) {
        this.field = field;
    }

    public WhereItem(DataField field, AdvancedSearchCondition condition, String value, String comparator) {
        this.field = field;
        this.condition = condition;
        this.comparator = comparator;
        // The value is stored as the query variable "single"; a null value is stored too.
        setQueryVarValue("single", value);
    }

    public DataField getField() {
        return field;
    }

    public AdvancedSearchCondition getCondition() {
        return condition;
    }

    public void setCondition(AdvancedSearchCondition condition) {
        this.condition = condition;
    }

    public Map<String, String> getQueryVars() {
        // The live map, not a copy.
        return queryVars;
    }

    public void setQueryVarValue(String name, String value) {
        queryVars.put(name, value);
    }

    public String getComparator() {
        return comparator;
    }
}
