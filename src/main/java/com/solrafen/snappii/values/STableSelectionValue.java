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

    /**
     * Adds the row picked, marked with its item's hash.
     */
    public void add(SFormValue row, int itemHash) {
        addRowFromTableSelection(row, itemHash);
    }

    public void removeWithItemHashCode(int itemHash) {
        int index = getItemsHashCodes().indexOf(itemHash);
        if (index >= 0) {
            getRows().remove(index);
            getItemsHashCodes().remove(index);
            setEmpty(getRows().isEmpty());
        }
    }

    public void setWhereClouse(String whereClouse) {
        this.whereClouse = whereClouse;
    }
}
