package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.controls.DataType;

import java.text.DateFormat;
import java.util.Date;

public class DateTimeUtils {

    /**
     * The date as the device's locale writes it: the day for DATE, the time of day for TIME, both
     * for any other type.
     */
    public static String convertDateToLocalString(Date date, DataType type) {
        DateFormat format;
        if (type == DataType.DATE) {
            format = DateFormat.getDateInstance(DateFormat.SHORT);
        } else if (type == DataType.TIME) {
            format = DateFormat.getTimeInstance(DateFormat.SHORT);
        } else {
            format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        }
        return format.format(date);
    }
}
