/*
 * A text view bound to a list value; a tap opens a dialog of the control's options, either as
 * checkboxes or as single choice. The choices are edited in a working set and written to the value
 * through chosen. chosen also redraws the text and tells both listeners. updateSelection uses the
 * same path to drop choices that are no longer options.
 */
package com.solrafen.snappii.ui.view;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SListValue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the chosen options; a tap opens the list of options to choose one, or several.
 */
public class SMultiChoiceView extends AppCompatTextView implements BaseSView<SListValue>, SCanBeChanged, Refreshable {

    private final MultipleChoiceList control;
    private SListValue value;
    private UserInputListener userInputListener;

    public SMultiChoiceView(Context context, MultipleChoiceList control) {
        super(context);
        this.control = control;
        setHint(control.getPlaceHolder());
        setOnClickListener(v -> choose());
    }

    /**
     * choose reads the bound value, so setValue must come before the view can be tapped.
     */
    private void choose() {
        List<String> options = control.getOptions();
        String[] items = options.toArray(new String[0]);
        // The LinkedHashSet is a working set: dialog ticks change it, not the value, and it keeps
        // earlier choices in their order with new ones added at the end.
        Set<String> chosen = new LinkedHashSet<>(value.getData());
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext()).setTitle(control.getLabel());
        if (control.getSelectionType() == MultipleChoiceList.SelectionType.MULTIPLE) {
            // Boxes are ticked from the current choices; a choice that is not among the options
            // stays in the set without a box. For example, data {A, X} with options [A, B] ticks A
            // and keeps X.
            boolean[] checked = new boolean[items.length];
            for (int i = 0; i < items.length; i++) {
                checked[i] = chosen.contains(items[i]);
            }
            // In multiple mode nothing is stored until OK, so dismissing the dialog discards the
            // ticks.
            dialog.setMultiChoiceItems(items, checked, (d, which, isChecked) -> {
                if (isChecked) {
                    chosen.add(items[which]);
                } else {
                    chosen.remove(items[which]);
                }
            }).setPositiveButton(Utils.getLocalString("okButton", "OK"), (d, which) -> chosen(chosen));
        } else {
            // The current text picks the preselected row; text that is not an option gives -1, so
            // no row is selected. One tap replaces the set, stores it and closes the dialog.
            dialog.setSingleChoiceItems(items, options.indexOf(value.getTextValue()), (d, which) -> {
                chosen.clear();
                chosen.add(items[which]);
                chosen(chosen);
                d.dismiss();
            });
        }
        dialog.show();
    }

    private void chosen(Set<String> options) {
        // The data is replaced, the default flag is cleared, and the text is redrawn before the
        // listeners run: the user-input listener first, then notifyValueChanged.
        value.setData(options);
        value.setDefault(false);
        setText(value.getTextValue());
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
        notifyValueChanged(value);
    }

    /**
     * The options of a list filtered by another changed: a choice it no longer has is dropped.
     */
    public void filterChanged() {
        updateSelection();
    }

    public void updateSelection() {
        // Nothing happens while every choice is still an option, so listeners fire only when
        // something is actually dropped.
        if (value != null && !control.getOptions().containsAll(value.getData())) {
            Set<String> kept = new LinkedHashSet<>(value.getData());
            // retainAll keeps the order of the survivors. For example, choices {A, C} with options
            // [A, B] become {A}, which is stored through chosen as if the user had picked it.
            kept.retainAll(control.getOptions());
            chosen(kept);
        }
    }

    @Override
    public void refresh() {
        // Redraws the text from the current value without changing it.
        setValue(value);
    }

    @Override
    public SListValue getValue() {
        return value;
    }

    @Override
    public void setValue(SListValue value) {
        this.value = value;
        setText(value == null ? "" : value.getTextValue());
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }
}
