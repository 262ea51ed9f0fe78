/*
 * An autocomplete text field bound to a value. Every edit, other than ones made by setValue, is
 * written into the value and announced. The keyboard type comes from the control's data type. A
 * mask watcher can format the text. A microphone drawable at the end opens a speech dialog after
 * the microphone permission is granted, and the spoken text goes in at the selection.
 */
package com.solrafen.snappii.ui.view;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.interfaces.HasInputHistory;
import com.solrafen.snappii.speechtotext.SpeechToTextDialogFragment;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * A text input; its keyboard follows the input's data type, and it offers what was typed in it
 * before when its history is on. With a mask its text is formatted as typed; with speech to text
 * a microphone at its end opens the speech dialog, whose text goes in at the cursor.
 */
public class STextInputView extends AppCompatAutoCompleteTextView implements BaseSView<SValue>, SCanBeChanged, HasInputHistory {

    private final DataType dataType;
    private SValue value;
    private UserInputListener userInputListener;
    private boolean historyEnabled;
    /**
     * True only while setValue writes the text, so the watcher can ignore that change.
     */
    private boolean settingValue;
    private final String title;

    public STextInputView(Context context, TextInput control) {
        super(context);
        dataType = control.getDataType();
        // A null title becomes "", which titles the speech dialog.
        title = control.getTitle() != null ? control.getTitle() : "";
        setHint(control.getPlaceHolder());
        // The multi-line flag applies only to data types that fall into plain text.
        setInputType(inputTypeOf(dataType, control.isScrollable()));
        setGravity(Gravity.START | (control.isScrollable() ? Gravity.TOP : Gravity.CENTER_VERTICAL));
        // Suggestions from the history adapter appear after the first typed character.
        setThreshold(1);
        setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()));
        if (control.isSpeechToText()) {
            // The microphone goes in the end slot, index 2 of the relative drawables, where
            // onTouchEvent looks for it.
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(context, android.R.drawable.ic_btn_speak_now), null);
        }
        if (control.getMask() != null) {
            // Watchers run in the order they are added, so the mask watcher sees each change
            // before the value watcher.
            addTextChangedListener(new MaskTextWatcher(control.getMask()));
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made by setValue, or made while no value is bound, are not written back.
                if (settingValue || value == null) {
                    return;
                }
                // The whole text replaces the value's text on every edit, then the default flag is
                // cleared.
                value.setTextValue(s.toString());
                value.setDefault(false);
                if (userInputListener != null) {
                    // The user-input listener runs before notifyValueChanged.
                    userInputListener.onUserInput();
                }
                notifyValueChanged(value);
            }
        });
    }

    private static int inputTypeOf(DataType dataType, boolean multiline) {
        switch (dataType) {
            case PASSWORD:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case EMAIL:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case WEB_SITE:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case PHONE:
                return InputType.TYPE_CLASS_PHONE;
            case NUMBER:
            case CURRENCY:
                // Numbers and currency accept a decimal point and a sign.
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            case ZIP:
            case SSN:
                // ZIP and SSN accept plain digits only.
                return InputType.TYPE_CLASS_NUMBER;
            default:
                return InputType.TYPE_CLASS_TEXT | (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This slot is null unless speech to text is on, so other fields go straight to normal
        // touch handling.
        Drawable microphone = getCompoundDrawablesRelative()[2];
        if (microphone != null && event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            // The hit zone is the icon's width plus the drawable padding.
            int size = microphone.getBounds().width() + getCompoundDrawablePadding();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // In left-to-right layout, a tap hits when it lands at or past width minus right
            // padding minus size. For example, width 400, padding 16 and size 56 hit from x 328;
            // right-to-left layouts measure from the left edge instead.
            if (rtl ? event.getX() <= getPaddingLeft() + size : event.getX() >= getWidth() - getPaddingRight() - size) {
                listen();
                // Returning true keeps this touch from reaching the text view's own handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Asks for the microphone, then opens the speech dialog.
     */
    private void listen() {
        // The context must be an RxPermissionDispatcherActivity; a refused permission ends the
        // flow.
        RxPermissionDispatcherActivity activity = (RxPermissionDispatcherActivity) getContext();
        activity.requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
            if (!granted) {
                return;
            }
            SpeechToTextDialogFragment.Companion.newInstance(title, Utils.getLocalString("stopButton", "Stop"),
                    new SpeechToTextDialogFragment.SpeechListener() {
                        @Override
                        public void onError(String text) {
                            // Speech errors are shown as a long toast.
                            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(String text) {
                            // min and max allow for a selection made backwards, and clamp to 0
                            // when there is no selection (-1). For example, selection 5..2
                            // replaces 2..5, and a bare cursor at 7 inserts at 7.
                            int start = Math.max(Math.min(getSelectionStart(), getSelectionEnd()), 0);
                            // The replacement goes through the watchers, so spoken text reaches
                            // the value like typed text.
                            getText().replace(start, Math.max(Math.max(getSelectionStart(), getSelectionEnd()), 0), text);
                        }
                    }).show(activity.getSupportFragmentManager(), "speech");
        });
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        settingValue = true;
        // A null or empty value shows an empty field.
        String text = value == null || value.isEmpty() ? "" : value.getTextValue();
        // The text is set only when it differs, so equal text keeps the cursor and does not rerun
        // the mask watcher.
        if (!text.equals(getText().toString())) {
            setText(text);
        }
        settingValue = false;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }

    @Override
    public void setHistoryEnabled(boolean enabled) {
        // Only stored here; suggestions come from setHistory.
        historyEnabled = enabled;
    }

    @Override
    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    @Override
    public void setHistory(List<String> history) {
        // The given history becomes the dropdown suggestions, replacing any earlier list.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, history));
    }
}
