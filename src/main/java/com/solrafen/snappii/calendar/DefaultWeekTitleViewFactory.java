/*
 * Supplies the calendar's day-name header views, each a new DayNameViewImpl.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;
import android.view.View;

public class DefaultWeekTitleViewFactory implements DayNameViewFactory {

    @Override
    public View create(Context context) {
        return new DayNameViewImpl(context);
    }
}
