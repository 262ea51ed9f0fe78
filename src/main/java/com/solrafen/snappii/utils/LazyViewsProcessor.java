package com.solrafen.snappii.utils;

import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

/**
 * Puts what the views hold into the form value before it is read, then runs the next step.
 */
public class LazyViewsProcessor {

    @SuppressWarnings("unchecked")
    public static void process(List<SView> views, SFormValue formValue, Runnable then) {
        for (SView view : views) {
            SValue value = view.getValue();
            // Views without a value, and nested form views, add nothing.
            if (value != null && !(view instanceof FormView)) {
                formValue.addControlValue(value);
            }
        }
        // Runs synchronously, after every value has been added.
        then.run();
    }
}
