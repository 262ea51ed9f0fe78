package com.solrafen.snappii.values;

/**
 * The selection a table selection button made.
 */
public class STableSelectionButtonValue extends SValue {
    private static final long serialVersionUID = 1L;

    private STableSelectionValue tableSelectionValue;

    public STableSelectionButtonValue(String controlId) {
        super(controlId);
    }

    public void setTableSelectionValue(STableSelectionValue tableSelectionValue) {
        this.tableSelectionValue = tableSelectionValue;
        setEmpty(tableSelectionValue == null || tableSelectionValue.getRows().isEmpty());
    }
}
