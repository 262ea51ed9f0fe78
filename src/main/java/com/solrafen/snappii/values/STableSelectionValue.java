package com.solrafen.snappii.values;

/**
 * The rows picked in a table selection; the where clause is the server filter they came from.
 */
public class STableSelectionValue extends STableInputValue {
    private static final long serialVersionUID = 1L;

    private String whereClouse;

    public STableSelectionValue(String controlId) {
        super(controlId);
    }

    public String getWhereClouse() {
        return whereClouse;
    }

    public void setWhereClouse(String whereClouse) {
        this.whereClouse = whereClouse;
    }
}
