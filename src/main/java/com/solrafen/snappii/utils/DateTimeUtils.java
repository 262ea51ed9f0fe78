package com.solrafen.snappii.utils;

import com.solrafen.snappii.calendar.CalendarHelper;
import com.solrafen.snappii.config.controls.DataType;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * True for the data field types that hold a date, a time or both.
     */
    public static boolean isDateDataField(String fieldType) {
        // Exact and case-sensitive; null gives false.
        return "date".equals(fieldType) || "datetime".equals(fieldType) || "time".equals(fieldType);
    }

    public static DataType convertDataFieldTypeToDateType(String fieldType) {
        // Anything but "date" or "time", null included, is taken as DATETIME.
        return "date".equals(fieldType) ? DataType.DATE : "time".equals(fieldType) ? DataType.TIME : DataType.DATETIME;
    }

    /**
     * The date as the device's locale writes it: the day for DATE, the time of day for TIME, both
     * for any other type.
     */
    public static String convertDateToLocalString(Date date, DataType type) {
        DateFormat format;
        if (type == DataType.DATE) {
            // SHORT styles of the default locale, in the device's time zone.
            format = DateFormat.getDateInstance(DateFormat.SHORT);
        } else if (type == DataType.TIME) {
            format = DateFormat.getTimeInstance(DateFormat.SHORT);
        } else {
            format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        }
        return format.format(date);
    }

    /**
     * How data sources hold a value of the type: a date "yyyy-MM-dd" and a time "HH:mm:ss" as the
     * device has them, a datetime "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    private static SimpleDateFormat dataFormat(DataType type) {
        // A new format on each call, since a SimpleDateFormat is not thread-safe and so is not
        // shared.
        SimpleDateFormat format = new SimpleDateFormat(type == DataType.DATE ? "yyyy-MM-dd"
                : type == DataType.TIME ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss", Locale.US);
        // Only a datetime is moved to UTC. A date or a time alone stays in the device's zone, so
        // it reads back as the same day or clock time.
        if (type == DataType.DATETIME) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    public static String formatLocalDateTimeToUTC(DataType type, Date date) {
        return dataFormat(type).format(date);
    }

    public static String formatLocalDateTimeToUTC(String fieldType, Date date) {
        return formatLocalDateTimeToUTC(convertDataFieldTypeToDateType(fieldType), date);
    }

    /**
     * Reads a data source's value of a field of the type; null when it is not one.
     */
    public static Date localStringToDate(String value, String fieldType) {
        // Parsing with a ParsePosition gives null instead of throwing on text it can't read. Text
        // after a match is ignored.
        return dataFormat(convertDataFieldTypeToDateType(fieldType)).parse(value, new ParsePosition(0));
    }

    public static Calendar getFirstSecondOfMonth(Calendar month) {
        // Works on a clone, so the caller's calendar is not changed here.
        Calendar first = CalendarHelper.setStartOfDay((Calendar) month.clone());
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first;
    }

    public static Calendar getLastSecondOfMonth(Calendar month) {
        Calendar last = getFirstSecondOfMonth(month);
        // From the start of the next month, one second back gives the last day at 23:59:59, e.g.
        // the 31st for a 31-day month.
        last.add(Calendar.MONTH, 1);
        last.add(Calendar.SECOND, -1);
        return last;
    }

    /**
     * The last second of the month a hundred years on.
     */
    public static Calendar getLastSecondOfMonthDistantFuture(Calendar month) {
        Calendar last = getLastSecondOfMonth(month);
        // Adding years keeps the day, except that a leap February's 29th lands on the 28th when
        // the year a hundred on is not a leap year.
        last.add(Calendar.YEAR, 100);
        return last;
    }
}
