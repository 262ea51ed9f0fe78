package com.solrafen.snappii.calendar;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A weekday name over a column of the month grid.
 */
public class DayNameViewImpl extends TextView {

    public DayNameViewImpl(Context context) {
        super(context);
        // Centred so the name sits over the middle of its column.
        setGravity(Gravity.CENTER);
    }

    public void setDayName(String name) {
        setText(name);
    }
}
