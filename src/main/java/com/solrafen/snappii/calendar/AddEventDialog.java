/*
 * Builder sets the button labels; setOnEditListener and updateData then configure the dialog
 * before show. show puts four EditTexts in a vertical layout inside an AlertDialog. OK passes the
 * edited text and parsed times to onSave, while Cancel passes the values given to updateData to
 * onCancel.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.values.SCalendarValue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The event's title, description, start and end ("yyyy-MM-dd HH:mm", the device's time) to fill
 * in; OK saves them, Cancel gives them back unchanged. A time that can't be read keeps the old one.
 */
public class AddEventDialog {


    private final Context context;
    private String okText;
    private String cancelText;
    /**
     * Must be set before either button is tapped, because both click handlers call it without a
     * null check.
     */
    private CalendarListeners.OnEditEventListener listener;
    private String title;
    private String description;
    /**
     * Times are epoch milliseconds, shown and parsed in the device's time zone.
     */
    private long start;
    private long end;

    /**
     * Private, so instances come only from Builder.
     */
    private AddEventDialog(Context context) {
        this.context = context;
    }

    public void setOnEditListener(CalendarListeners.OnEditEventListener listener) {
        this.listener = listener;
    }

    /**
     * These values fill the fields on the next show(), and Cancel returns exactly these.
     */
    public void updateData(String title, String description, long start, long end, boolean editable) {
        this.title = title;
        this.description = description;
        this.start = start;
        this.end = end;
    }

    public void show() {
        // The US locale keeps digits and month names the same whatever the device language; the
        // time zone stays the device's.
        SimpleDateFormat format = new SimpleDateFormat(SCalendarValue.pattern(DataType.DATETIME), Locale.US);
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        EditText titleField = field(fields, "Title", title);
        EditText descriptionField = field(fields, "Description", description);
        // The time is shown through the same format it is parsed back with, so an untouched field
        // saves the shown time and loses only what the pattern does not print.
        EditText startField = field(fields, "Start", format.format(new Date(start)));
        EditText endField = field(fields, "End", format.format(new Date(end)));
        // The fields are read only when OK is tapped, so onSave gets the edits made in the dialog.
        new AlertDialog.Builder(context).setView(fields)
                .setPositiveButton(okText, (dialog, which) -> listener.onSave(titleField.getText().toString(),
                        descriptionField.getText().toString(), time(format, startField, start), time(format, endField, end)))
                .setNegativeButton(cancelText, (dialog, which) -> listener.onCancel(title, description, start, end))
                .show();
    }

    /**
     * Adds an EditText with a hint and starting text to the column and returns it, so the click
     * handler can read it later.
     */
    private EditText field(LinearLayout fields, String hint, String text) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setText(text);
        fields.addView(field);
        return field;
    }

    /**
     * This parse overload returns null instead of throwing, so text like "tomorrow" keeps old. It
     * needs only a leading match, so text after a valid time is ignored, and being lenient it
     * rolls an out-of-range month into the next year.
     */
    private static long time(SimpleDateFormat format, EditText field, long old) {
        Date time = format.parse(field.getText().toString(), new ParsePosition(0));
        return time != null ? time.getTime() : old;
    }

    /**
     * create returns the same instance every time, so setters called after create still change
     * that dialog.
     */
    public static class Builder {
        private final AddEventDialog dialog;

        public Builder(Context context) {
            dialog = new AddEventDialog(context);
        }

        public Builder setOkText(String text) {
            dialog.okText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            dialog.cancelText = text;
            return this;
        }

        public AddEventDialog create() {
            return dialog;
        }
    }
}
