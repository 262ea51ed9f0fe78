package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.DataType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date, a time or both; its text is the calendar written in the format's pattern.
 */
public class SCalendarValue extends SValue {
    private static final long serialVersionUID = 1L;

    private Calendar calendar;
    private DataType format = DataType.DATE;

    public SCalendarValue(String controlId) {
        super(controlId);
    }

    public static String pattern(DataType format) {
        return format == DataType.DATETIME ? "yyyy-MM-dd HH:mm" : format == DataType.TIME ? "HH:mm" : "yyyy-MM-dd";
    }

    public void setFormat(DataType format) {
        this.format = format;
        if (calendar != null) {
            setCalendar(calendar);
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        super.setTextValue(calendar == null ? "" : new SimpleDateFormat(pattern(format), Locale.US).format(calendar.getTime()));
    }

    /**
     * Reads the text in the format's pattern; a text that is not a date keeps no calendar.
     */
    @Override
    public void setTextValue(String textValue) {
        super.setTextValue(textValue);
        calendar = null;
        if (!isEmpty()) {
            try {
                Calendar parsed = Calendar.getInstance();
                parsed.setTime(new SimpleDateFormat(pattern(format), Locale.US).parse(textValue));
                calendar = parsed;
            } catch (ParseException e) {
                calendar = null;
            }
        }
    }
}
