/*
 * An address input of five single-line fields under a caption. Typing in any field rebuilds the
 * whole address from all five fields, marks the value as not default, tells the user-input
 * listener and then notifies. setValue fills the fields without counting as input. Until setValue
 * gives a value, typing changes nothing.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SAddressInputValue;

/**
 * An address input: its title over a field for each part of the address (line, city, state, ZIP,
 * country).
 */
public class SAddressInputView extends LinearLayout implements BaseSView<SAddressInputValue>, SCanBeChanged {

    /**
     * The order fixes each field's index, which changed and setValue rely on: 0 line, 1 city, 2
     * state, 3 ZIP, 4 country. Hint keys are address plus the part, e.g. addressZIP, with the part
     * itself as fallback.
     */
    private static final String[] PARTS = {"Address", "City", "State", "ZIP", "Country"};

    private final EditText[] fields = new EditText[PARTS.length];
    private SAddressInputValue value;
    private UserInputListener userInputListener;
    /**
     * True while setValue writes the fields. Each setText fires the watcher, and without this flag
     * one setValue would count as five user inputs.
     */
    private boolean settingValue;

    public SAddressInputView(Context context, String caption) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(caption);
        addView(title);
        for (int i = 0; i < PARTS.length; i++) {
            fields[i] = new EditText(context);
            fields[i].setHint(Utils.getLocalString("address" + PARTS[i], PARTS[i]));
            fields[i].setSingleLine();
            fields[i].addTextChangedListener((AfterTextChanged) text -> changed());
            addView(fields[i]);
        }
    }

    /** A TextWatcher told only of the text after a change. */
    private interface AfterTextChanged extends TextWatcher {
        @Override
        default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        default void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private void changed() {
        if (settingValue || value == null) {
            return;
        }
        // A new Address each time, so every field's current text is stored, not only the one typed
        // in.
        SAddressInputValue.Address address = new SAddressInputValue.Address();
        address.setLine1(fields[0].getText().toString());
        address.setCity(fields[1].getText().toString());
        address.setState(fields[2].getText().toString());
        address.setZip(fields[3].getText().toString());
        address.setCountry(fields[4].getText().toString());
        value.setAddress(address);
        value.setDefault(false);
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
        notifyValueChanged(value);
    }

    @Override
    public SAddressInputValue getValue() {
        return value;
    }

    @Override
    public void setValue(SAddressInputValue value) {
        this.value = value;
        SAddressInputValue.Address address = value == null ? null : value.getAddress();
        // With no value or no address, every field is set to null, which a TextView shows as
        // empty.
        String[] parts = address == null ? new String[PARTS.length]
                : new String[]{address.getLine1(), address.getCity(), address.getState(), address.getZip(), address.getCountry()};
        settingValue = true;
        for (int i = 0; i < PARTS.length; i++) {
            fields[i].setText(parts[i]);
        }
        settingValue = false;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }
}
