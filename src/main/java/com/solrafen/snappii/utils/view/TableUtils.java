package com.solrafen.snappii.utils.view;

import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;

public class TableUtils {

    /**
     * Recalculates the formulas of every row of a table.
     */
    public static void fullRecalculateTableRows(STableInputValue value, AbstractTableInput table) {
        if (value == null || table == null || table.getControls() == null) {
            return;
        }
        for (SFormValue row : value.getRows()) {
            new ControlValueFormulasManager(table.getControls(), row).recalculateAll();
        }
    }
}
