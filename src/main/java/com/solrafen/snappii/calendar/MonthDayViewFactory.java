package com.solrafen.snappii.calendar;

import android.content.Context;

/**
 * Makes the day cells of the month grid; each is a View.
 */
public interface MonthDayViewFactory {

    /**
     * Each call should return a new view, as a View can have only one parent.
     */
    MonthDayView create(Context context);
}
