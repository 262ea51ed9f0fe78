package com.solrafen.snappii.calendar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The selected day hour by hour, with its events.
 */
public class DayView extends AgendaView {

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect at the next refresh; the adapter must be a DayAdapter.
     */
    public void setNumberOfVisibleDays(int days) {
        ((DayAdapter) mAdapter).days = days;
    }
}
