package com.solrafen.snappii.values;

/**
 * The rows picked in a table selection.
 */
public class STableSelectionValue extends STableInputValue {
    private static final long serialVersionUID = 1L;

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
    }
}
