package com.solrafen.snappii.calendar;

import java.util.Calendar;

/**
 * Calendars in the device's time zone and the day rules of the calendar views: days compare as
 * whole days, whatever their time.
 */
public class CalendarHelper {

    public static Calendar getCalendar() {
        // A new instance on each call, so callers may change it.
        return Calendar.getInstance();
    }

    public static Calendar getCalendar(long timeInMillis) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * The start of the day; month is 0-based as in Calendar.
     */
    public static Calendar getCalendar(int year, int month, int day) {
        Calendar calendar = setStartOfDay(getCalendar());
        // Only the date changes, so the time stays at the start of the day. The calendar is
        // lenient: month 12 rolls into January of the next year.
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * Sets the calendar to the start of its day and gives it back.
     */
    public static Calendar setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static long day(Calendar calendar) {
        // Cloned so the caller's calendar is left unchanged.
        return setStartOfDay((Calendar) calendar.clone()).getTimeInMillis();
    }

    public static boolean isLessThanToday(Calendar calendar) {
        // Compares days, not times: any time today gives false.
        return day(calendar) < day(getCalendar());
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        // False when either is null.
        return first != null && second != null && day(first) == day(second);
    }

    /**
     * True when the day is from start to end, both included; without an end the range is the
     * start day, without a start there is none.
     */
    public static boolean isWithInDatesRange(Calendar calendar, Calendar start, Calendar end) {
        if (start == null) {
            return false;
        }
        long day = day(calendar);
        // If end is before start, every day gives false.
        return day >= day(start) && day <= day(end != null ? end : start);
    }

    /**
     * True when the two periods share a day.
     */
    public static boolean isCrossedPeriods(Calendar start, Calendar end, Calendar otherStart, Calendar otherEnd) {
        // Both ends are included: a period ending on a day crosses one starting that same day.
        return day(start) <= day(otherEnd) && day(otherStart) <= day(end);
    }
}
