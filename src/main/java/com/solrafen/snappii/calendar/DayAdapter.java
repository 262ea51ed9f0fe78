package com.solrafen.snappii.calendar;

import android.content.Context;

import com.solrafen.snappii.calendar.CellViewAdapterItem.AdapterItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.NoEventItem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * A row for each hour of the visible days, from the selected day on.
 */
public class DayAdapter extends CalendarDataAdapter {

    /**
     * The number of visible days: rows are days * 24, so e.g. 3 days give 72 hour rows.
     */
    int days = 1;

    public DayAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<AdapterItem> createGroups(Calendar selectedDay) {
        return periods(CalendarHelper.setStartOfDay(selectedDay), Calendar.HOUR_OF_DAY, days * 24);
    }

    /**
     * The first hour with events; the hour of the time when there is none.
     */
    @Override
    public int getGroupPosition(long time) {
        // Scrolls to the first busy hour of the visible days rather than to the given time.
        for (int i = 0; i < getItemCount(); i++) {
            // Every row holds at least one entry, a NoEventItem when empty, so index 0 exists.
            if (!(getGroupEvents(i).get(0) instanceof NoEventItem)) {
                return i;
            }
        }
        return super.getGroupPosition(time);
    }

    @Override
    protected String getGroupTitle(AdapterItem group) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(group.getStartTime().getTime());
    }

    @Override
    protected String getEventTitle(EventItem event) {
        return event.getTitle();
    }
}
