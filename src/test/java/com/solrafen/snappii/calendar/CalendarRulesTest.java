/*
 * Lays out December 2026 for a Sunday-first and a Monday-first locale and reads the grid's
 * children, seven weekday labels followed by day cells, to check column order and padding. It then
 * checks CalendarHelper's whole-day rules for equality, ranges, overlapping periods and days
 * before today, using March 2026 calendars at chosen hours.
 */
package com.solrafen.snappii.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * The month grid's weekday row and padding, and CalendarHelper's day rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    /** December 2026 (the 1st a Tuesday, the 31st a Thursday) laid out for the locale's week. */
    private static CalendarView december(Locale locale) {
        Calendar month = Calendar.getInstance(locale);
        // Any day inside December selects the month for the layout manager.
        month.set(2026, Calendar.DECEMBER, 10);
        CalendarView grid = new CalendarView(RuntimeEnvironment.getApplication(), null);
        grid.setLayoutManager(new MonthLayoutManager(month, new DefaultMonthDayViewFactory()));
        return grid;
    }

    private static String cells(CalendarView grid) {
        StringBuilder cells = new StringBuilder();
        // Children 0 to 6 are the weekday labels; disabled cells are padding and print as "_".
        for (int i = 7; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            cells.append(cell.isEnabled() ? ((MonthDayView) cell).getDayNumber() + " " : "_ ");
        }
        return cells.toString().trim();
    }

    @Test
    public void monthGridStartsOnTheLocalesFirstWeekdayAndPadsToFullWeeks() {
        // Both grids are compared with the default locale's names; only which weekday comes first
        // follows the calendar's locale.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        CalendarView sundayFirst = december(Locale.US);
        assertEquals(names[Calendar.SUNDAY], ((DayNameViewImpl) sundayFirst.getChildAt(0)).getText().toString());
        assertEquals(names[Calendar.SATURDAY], ((DayNameViewImpl) sundayFirst.getChildAt(6)).getText().toString());
        // Sunday first: the 1st is a Tuesday, so two padding cells; the 31st is a Thursday, so two
        // after; 2 + 31 + 2 = 35 cells, five weeks, plus 7 labels.
        assertTrue(cells(sundayFirst).startsWith("_ _ 1 2 3 4 5 6"));
        assertTrue(cells(sundayFirst).endsWith("30 31 _ _"));
        assertEquals(7 + 35, sundayFirst.getChildCount());

        CalendarView mondayFirst = december(Locale.GERMANY);
        assertEquals(names[Calendar.MONDAY], ((DayNameViewImpl) mondayFirst.getChildAt(0)).getText().toString());
        // Monday first: one cell before Tuesday the 1st and three after Thursday the 31st, again
        // 35.
        assertTrue(cells(mondayFirst).startsWith("_ 1 2 3 4 5 6"));
        assertTrue(cells(mondayFirst).endsWith("30 31 _ _ _"));
    }

    private static Calendar day(int day, int hour) {
        Calendar calendar = CalendarHelper.getCalendar(2026, Calendar.MARCH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar;
    }

    @Test
    public void daysCompareAsWholeDays() {
        assertTrue(CalendarHelper.isSameDay(day(3, 1), day(3, 23)));
        assertFalse(CalendarHelper.isSameDay(day(3, 1), null));

        // Ranges compare days, not times: the 5th at 23:00 falls in a range ending the 5th at
        // 00:00, and the 3rd at 00:00 in one starting the 3rd at 10:00.
        assertTrue(CalendarHelper.isWithInDatesRange(day(5, 23), day(3, 10), day(5, 0)));
        assertTrue(CalendarHelper.isWithInDatesRange(day(3, 0), day(3, 10), day(5, 0)));
        assertFalse(CalendarHelper.isWithInDatesRange(day(6, 0), day(3, 10), day(5, 0)));
        assertTrue("no end: the start day", CalendarHelper.isWithInDatesRange(day(3, 20), day(3, 10), null));
        assertFalse(CalendarHelper.isWithInDatesRange(day(4, 0), day(3, 10), null));
        assertFalse("no start: no range", CalendarHelper.isWithInDatesRange(day(3, 0), null, null));

        // Overlap is also by day: a period ending the 3rd at 00:00 meets an event at 18:00 that
        // day.
        assertTrue("an event later on the end day", CalendarHelper.isCrossedPeriods(day(1, 0), day(3, 0), day(3, 18), day(3, 19)));
        assertTrue(CalendarHelper.isCrossedPeriods(day(3, 0), day(3, 0), day(1, 9), day(5, 9)));
        assertFalse(CalendarHelper.isCrossedPeriods(day(1, 0), day(2, 0), day(3, 0), day(4, 0)));

        Calendar today = CalendarHelper.setStartOfDay(CalendarHelper.getCalendar());
        assertFalse(CalendarHelper.isLessThanToday(today));
        // One millisecond before today's start already counts as before today.
        today.add(Calendar.MILLISECOND, -1);
        assertTrue(CalendarHelper.isLessThanToday(today));
    }
}
