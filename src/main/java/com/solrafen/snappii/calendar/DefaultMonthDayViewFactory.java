/*
 * Makes each month-grid day cell as a MonthDayViewImpl with no XML attributes or style.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;

public class DefaultMonthDayViewFactory implements MonthDayViewFactory {

    @Override
    public MonthDayView create(Context context) {
        return new MonthDayViewImpl(context, null, 0);
    }
}
