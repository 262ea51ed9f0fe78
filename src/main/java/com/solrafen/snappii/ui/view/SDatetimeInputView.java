/*
 * A text view holding a calendar value; a tap opens the date dialog, the time dialog, or both in
 * turn, according to the control's format. The dialogs work on one calendar object, which is
 * written into the value only once picking ends. Cancelling either dialog leaves the value as it
 * was.
 */
package com.solrafen.snappii.ui.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.values.SCalendarValue;

import java.util.Calendar;

/**
 * Shows a date and time; a tap picks the date, then the time, as the input's format asks.
 */
public class SDatetimeInputView extends AppCompatTextView implements BaseSView<SCalendarValue>, SCanBeChanged {

    private final DatetimeInput control;
    private SCalendarValue value;
    private UserInputListener userInputListener;

    public SDatetimeInputView(Context context, DatetimeInput control) {
        super(context);
        this.control = control;
        setHint(control.getPlaceHolder());
        setOnClickListener(v -> pick());
    }

    private void pick() {
        // A clone is edited, so the bound calendar does not change until picked runs; with no
        // value or no calendar set, the dialogs start from the current time.
        Calendar calendar = value != null && value.getCalendar() != null ? (Calendar) value.getCalendar().clone() : Calendar.getInstance();
        // The TIME format skips the date dialog entirely.
        if (control.getFormat() == DataType.TIME) {
            pickTime(calendar);
            return;
        }
        new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            // Only the date fields are set, so the hour and minute from before are kept; month is
            // zero-based, as Calendar expects.
            calendar.set(year, month, day);
            // DATETIME chains into the time dialog; any other format ends after the date.
            if (control.getFormat() == DataType.DATETIME) {
                pickTime(calendar);
            } else {
                picked(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(Calendar calendar) {
        // A 24-hour dialog sets only hour and minute, so the seconds and milliseconds from the
        // starting calendar are kept.
        new TimePickerDialog(getContext(), (picker, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            picked(calendar);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void picked(Calendar calendar) {
        // With no value bound, the pick is dropped: nothing is stored, shown or notified.
        if (value == null) {
            return;
        }
        value.setCalendar(calendar);
        // The default flag is cleared before listeners hear of the change.
        value.setDefault(false);
        setText(value.getTextValue());
        // The user-input listener is told first, then notifyValueChanged runs with the same value.
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
        notifyValueChanged(value);
    }

    @Override
    public SCalendarValue getValue() {
        return value;
    }

    @Override
    public void setValue(SCalendarValue value) {
        this.value = value;
        // An empty value shows no text, so the placeholder hint appears.
        setText(value == null || value.isEmpty() ? "" : value.getTextValue());
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }
}
