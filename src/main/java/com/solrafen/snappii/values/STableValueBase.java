package com.solrafen.snappii.values;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows, each a form's values.
 */
public class STableValueBase extends SValue {
    private static final long serialVersionUID = 1L;

    private final ArrayList<SFormValue> rows = new ArrayList<>();

    public STableValueBase(String controlId) {
        super(controlId);
    }

    public List<SFormValue> getRows() {
        return rows;
    }

    public void add(SFormValue row) {
        rows.add(row);
        setEmpty(false);
    }

    public void set(int position, SFormValue row) {
        rows.set(position, row);
    }
}
