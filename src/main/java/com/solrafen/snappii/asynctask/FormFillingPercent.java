/*
 * Counts the controls that are FormInput and those whose value in the form is present and
 * non-empty, then writes the whole-number percentage to the view. Everything runs synchronously on
 * the caller's thread.
 */
package com.solrafen.snappii.asynctask;

import android.widget.TextView;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

/**
 * Shows how much of a form is filled: the share of its inputs that have a value.
 */
public class FormFillingPercent {
    private final List<Control> controls;
    private final SFormValue formValue;
    private final TextView view;

    public FormFillingPercent(List<Control> controls, SFormValue formValue, TextView view) {
        this.controls = controls;
        this.formValue = formValue;
        this.view = view;
    }

    public void execute() {
        int inputs = 0;
        int filled = 0;
        for (Control control : controls) {
            if (control instanceof FormInput) {
                inputs++;
                SValue value = formValue.getValueByControlId(control.getControlId());
                // A missing value counts as unfilled, the same as an empty one.
                if (value != null && !value.isEmpty()) {
                    filled++;
                }
            }
        }
        // Integer division rounds down, so 2 of 3 gives 66%; a form with no inputs shows 100%.
        view.setText((inputs == 0 ? 100 : filled * 100 / inputs) + "%");
    }
}
