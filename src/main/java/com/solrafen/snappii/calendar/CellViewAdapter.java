package com.solrafen.snappii.calendar;

/**
 * The adapter of a calendar's cell view, over the calendar's events.
 */
public interface CellViewAdapter {

    /**
     * Must be called before the adapter's first refresh.
     */
    void setEventListAdapter(EventListAdapter eventListAdapter);
}
