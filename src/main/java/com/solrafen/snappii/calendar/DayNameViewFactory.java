package com.solrafen.snappii.calendar;

import android.content.Context;
import android.view.View;

/**
 * Makes the cells of the month grid's weekday row.
 */
public interface DayNameViewFactory {

    /**
     * Returns a new view on each call, since one view cannot sit in two parents.
     */
    View create(Context context);
}
