package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.controls.DataType;

import java.text.DateFormat;
import java.util.Date;

public class DateTimeUtils {

    /**
     * The date as the device's locale writes it: the day for DATE, the time of day for TIME, both
     * for any other type.
     */
    /**
     * True for the data field types that hold a date, a time or both.
     */
    public static boolean isDateDataField(String fieldType) {
        return "date".equals(fieldType) || "datetime".equals(fieldType) || "time".equals(fieldType);
    }

    public static DataType convertDataFieldTypeToDateType(String fieldType) {
        return "date".equals(fieldType) ? DataType.DATE : "time".equals(fieldType) ? DataType.TIME : DataType.DATETIME;
    }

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
