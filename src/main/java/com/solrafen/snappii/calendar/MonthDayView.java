package com.solrafen.snappii.calendar;

import android.view.View;

/**
 * A day cell of the month grid: its day number, event dots, selection and today marks.
 */
public interface MonthDayView {

    void setDayNumber(int dayNumber);

    int getDayNumber();

    /**
     * The day's number of events, which the cell shows as dots or, in range selection, as shading.
     */
    void setEventCount(int count);

    void setDayChecked(boolean checked);

    void setDayCheckedRange(boolean checked);

    void setDayAsCurrent(boolean current);

    /**
     * Range-selection colours; days with events are shaded instead of dotted.
     */
    void multiselectionColors();

    /**
     * The cell itself, to be added to the grid.
     */
    View getView();
}
