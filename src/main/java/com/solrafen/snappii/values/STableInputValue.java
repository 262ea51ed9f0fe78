package com.solrafen.snappii.values;

import java.util.ArrayList;
import java.util.List;

/**
 * A table input's rows; rows taken from a table selection are marked with the selected item's
 * hash, so that a new selection replaces them.
 */
public class STableInputValue extends STableValueBase {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Integer> selectionHashes = new ArrayList<>();

    public STableInputValue(String controlId) {
        super(controlId);
    }

    public void clear() {
        getRows().clear();
        selectionHashes.clear();
        setEmpty(true);
    }

    @Override
    public void add(SFormValue row) {
        super.add(row);
        selectionHashes.add(null);
    }

    public void addRowFromTableSelection(SFormValue row, Integer itemHash) {
        add(row);
        selectionHashes.set(selectionHashes.size() - 1, itemHash);
    }

    public void clearRowsFromTableSelection() {
        for (int i = getRows().size() - 1; i >= 0; i--) {
            if (selectionHashes.get(i) != null) {
                getRows().remove(i);
                selectionHashes.remove(i);
            }
        }
        setEmpty(getRows().isEmpty());
    }

    public List<Integer> getItemsHashCodes() {
        return selectionHashes;
    }

    public void copyTo(STableInputValue target) {
        target.clear();
        for (int i = 0; i < getRows().size(); i++) {
            target.addRowFromTableSelection(getRows().get(i), selectionHashes.get(i));
        }
    }
}
