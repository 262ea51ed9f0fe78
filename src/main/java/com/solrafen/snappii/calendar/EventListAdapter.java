package com.solrafen.snappii.calendar;

import com.solrafen.snappii.calendar.CellViewAdapterItem.AdapterItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The events the calendar shows, and which of them fall on a day or in a period.
 */
public abstract class EventListAdapter {

    protected abstract List<EventItem> getItems();

    public int getCount() {
        return getItems().size();
    }

    public EventItem getItem(int position) {
        return getItems().get(position);
    }

    /**
     * The events that take some of the period from start up to end, by their start; an event
     * without length is in the period it starts in.
     */
    public List<EventItem> getEvents(long start, long end) {
        return crossing(getItems(), start, end);
    }

    private static List<EventItem> crossing(List<EventItem> events, long start, long end) {
        List<EventItem> crossing = new ArrayList<>();
        for (EventItem event : events) {
            // The period is half-open. An event ending exactly at start is left out, but one of no
            // length starting at start is kept, because its start is >= start.
            if (event.getStartTimeInMillis() < end && (event.getEndTimeInMillis() > start || event.getStartTimeInMillis() >= start)) {
                crossing.add(event);
            }
        }
        // Earliest start first; events with equal starts keep the items' order, as List.sort is
        // stable.
        crossing.sort(Comparator.comparingLong(EventItem::getStartTimeInMillis));
        return crossing;
    }

    /**
     * The number of events on each day of the month (0-based, as in Calendar), by day - 1.
     */
    public int[] getMonthEventsCount(int year, int month) {
        List<EventItem> events = getItems();
        Calendar first = CalendarHelper.getCalendar(year, month, 1);
        // One period for each day of the month, e.g. 29 for February of a leap year.
        List<AdapterItem> days = CalendarDataAdapter.periods(first, Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
        int[] counts = new int[days.size()];
        for (int i = 0; i < counts.length; i++) {
            // An event spanning several days counts on every day it touches.
            counts[i] = crossing(events, days.get(i).getStartTimeInMillis(), days.get(i).getEndTimeInMillis()).size();
        }
        return counts;
    }
}
