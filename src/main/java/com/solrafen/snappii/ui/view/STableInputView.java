/*
 * Lists a table value's rows as text lines, with an Add button below them. Each line, and the Add
 * button, pushes a row form through the form manager. The FormResult pushed with it carries the
 * action, the table's control id and the row position. setValue rebuilds every line from the
 * value's rows.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.view.form.FormResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a table input, one line each; a tap on a row opens it in the row form, "Add"
 * opens an empty row form. The form gives the row back to the form holding the table.
 */
public class STableInputView extends LinearLayout implements BaseSView<STableInputValue> {

    private final AbstractTableInput control;
    private final LinearLayout rowsView;
    private STableInputValue value;

    public STableInputView(Context context, AbstractTableInput control) {
        super(context);
        this.control = control;
        setOrientation(VERTICAL);
        rowsView = new LinearLayout(context);
        rowsView.setOrientation(VERTICAL);
        addView(rowsView);
        Button add = new Button(context);
        add.setText(Utils.getLocalString("addButton", "Add"));
        // Add starts from an empty SFormValue for the table's control id at position -1.
        add.setOnClickListener(v -> openRow(new SFormValue(control.getControlId()), -1, NavigationAction.ENTER_TABLE_ADD_FORM));
        addView(add);
    }

    private void openRow(SFormValue row, int position, NavigationAction action) {
        FormResult template = new FormResult();
        template.resultNavigationAction = action;
        template.tableId = control.getControlId();
        // position is the row's index, or -1 for a new row.
        template.position = position;
        template.parentControlId = control.getControlId();
        // The form is given row.clone(controlId), not the row object held in the list.
        SnappiiApplication.getFormManager().pushForm(row.clone(control.getControlId()), template);
    }

    @Override
    public STableInputValue getValue() {
        return value;
    }

    @Override
    public void setValue(STableInputValue value) {
        this.value = value;
        // Old lines are removed first; a null value leaves only the Add button.
        rowsView.removeAllViews();
        if (value == null) {
            return;
        }
        List<SFormValue> rows = value.getRows();
        for (int i = 0; i < rows.size(); i++) {
            TextView rowView = new TextView(getContext());
            rowView.setText(describe(rows.get(i)));
            // The index is copied into a final variable for the lambda; the row is read from this
            // rows list when the line is tapped.
            final int position = i;
            rowView.setOnClickListener(v -> openRow(rows.get(position), position, NavigationAction.ENTER_TABLE_EDIT_FORM));
            rowsView.addView(rowView);
        }
    }

    private String describe(SFormValue row) {
        List<String> parts = new ArrayList<>();
        // Cells are taken in the control's column order, and missing or empty cells are skipped.
        // For example, "Bolt", "4" and an empty note give "Bolt, 4"; all empty gives "".
        for (Control column : control.getControls()) {
            SValue cell = row.getValueByControlId(column.getControlId());
            if (cell != null && !cell.isEmpty()) {
                parts.add(cell.getTextValue());
            }
        }
        return String.join(", ", parts);
    }
}
