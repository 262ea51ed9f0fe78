/*
 * A switch for a boolean input. A user toggle stores the yes or no value, clears the default flag,
 * tells the user-input listener and then notifies. setValue sets the state without counting as
 * input.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import androidx.appcompat.widget.SwitchCompat;

import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.values.SValue;

/**
 * A switch; its value is the input's yes value when on, its no value when off.
 */
public class SBooleanInputView extends SwitchCompat implements BaseSView<SValue>, SCanBeChanged {

    private final BooleanInput control;
    private SValue value;
    private UserInputListener userInputListener;
    private boolean settingValue;

    public SBooleanInputView(Context context, BooleanInput control) {
        super(context);
        this.control = control;
        setText(control.getLabel());
        // The label follows the state even when setValue changes it.
        setOnCheckedChangeListener((button, checked) -> {
            showLabel(checked);
            if (settingValue || value == null) {
                return;
            }
            value.setTextValue(checked ? control.getYesValue() : control.getNoValue());
            value.setDefault(false);
            if (userInputListener != null) {
                userInputListener.onUserInput();
            }
            notifyValueChanged(value);
        });
    }

    private void showLabel(boolean checked) {
        String label = checked ? control.getYesLabel() : control.getNoLabel();
        // A missing yes or no label falls back to the control's label.
        setText(label != null ? label : control.getLabel());
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        settingValue = true;
        // Only text exactly equal to the yes value turns the switch on; e.g. with yes value Y,
        // text y or no value leaves it off.
        boolean checked = value != null && control.getYesValue().equals(value.getTextValue());
        setChecked(checked);
        showLabel(checked);
        settingValue = false;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }
}
