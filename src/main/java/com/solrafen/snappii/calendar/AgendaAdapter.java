/*
 * Supplies CalendarDataAdapter's rows for the agenda. The groups are the days of the selected
 * day's month, each titled with the locale's full date. Event lines use the title helper's text.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;

import com.solrafen.snappii.calendar.CellViewAdapterItem.AdapterItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.utils.DateTimeUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * A row for each day of the selected day's month.
 */
public class AgendaAdapter extends CalendarDataAdapter {

    private final EventTimeTitleHelper titleHelper;

    public AgendaAdapter(Context context, EventTimeTitleHelper titleHelper) {
        super(context);
        this.titleHelper = titleHelper;
    }

    @Override
    protected List<AdapterItem> createGroups(Calendar selectedDay) {
        // periods moves this calendar forward one day per row.
        Calendar day = DateTimeUtils.getFirstSecondOfMonth(selectedDay);
        // getActualMaximum gives the month's length, e.g. 29 rows for a leap-year February.
        return periods(day, Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected String getGroupTitle(AdapterItem group) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(group.getStartTime().getTime());
    }

    @Override
    protected String getEventTitle(EventItem event) {
        return titleHelper.getTitle(event);
    }
}
