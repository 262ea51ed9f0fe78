package com.solrafen.snappii.calendar;

/**
 * The view of the events under the month pager: the agenda or the day view.
 */
public interface CellView {

    /**
     * Re-reads the events and redraws the rows.
     */
    void notifyDataSetChanged();

    /**
     * Shows the day of that time.
     */
    void setSelectedDay(long dateTime);
}
