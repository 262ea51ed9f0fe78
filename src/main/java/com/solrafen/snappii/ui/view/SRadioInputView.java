/*
 * A radio button that writes the control's value into its radio value when it becomes checked.
 * Checks made through setValue are ignored via the settingValue flag.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.values.SRadioInputValue;

/**
 * One radio button of a group; choosing it un-chooses the others (RadioInputManager does that).
 */
public class SRadioInputView extends AppCompatRadioButton implements BaseSView<SRadioInputValue>, SCanBeChanged {

    private SRadioInputValue value;
    private UserInputListener userInputListener;
    private boolean settingValue;

    public SRadioInputView(Context context, RadioInput control) {
        super(context);
        setText(control.getLabel());
        setOnCheckedChangeListener((button, checked) -> {
            // Only a check counts: a programmatic change, an unbound view, or being unchecked
            // returns at once.
            if (settingValue || value == null || !checked) {
                return;
            }
            value.setChecked(true);
            // The value's text becomes the control's value, and its default flag is cleared.
            value.setTextValue(control.getValue());
            value.setDefault(false);
            // The user-input listener runs before notifyValueChanged.
            if (userInputListener != null) {
                userInputListener.onUserInput();
            }
            notifyValueChanged(value);
        });
    }

    @Override
    public SRadioInputValue getValue() {
        return value;
    }

    @Override
    public void setValue(SRadioInputValue value) {
        this.value = value;
        // setChecked fires the listener at once, so the flag is raised around it to keep setValue
        // from looking like user input.
        settingValue = true;
        setChecked(value != null && value.isChecked());
        settingValue = false;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }
}
