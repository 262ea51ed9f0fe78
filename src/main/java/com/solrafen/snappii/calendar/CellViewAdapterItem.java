package com.solrafen.snappii.calendar;

import java.util.Calendar;

/**
 * The items the agenda and the day view show: periods of time, events and empty slots.
 */
public class CellViewAdapterItem {

    /**
     * A period; its calendars are copies.
     */
    public static class AdapterItem {
        private long start;
        private long end;

        /**
         * Times are epoch milliseconds. In rows, end is excluded and equals the next period's
         * start.
         */
        public AdapterItem(long start, long end) {
            this.start = start;
            this.end = end;
        }

        /**
         * A new Calendar on each call, so changing it does not change the item.
         */
        public Calendar getStartTime() {
            return CalendarHelper.getCalendar(start);
        }

        public Calendar getEndTime() {
            return CalendarHelper.getCalendar(end);
        }

        public long getStartTimeInMillis() {
            return start;
        }

        public long getEndTimeInMillis() {
            return end;
        }

        public void setStartTime(long start) {
            this.start = start;
        }

        public void setEndTime(long end) {
            this.end = end;
        }
    }

    /**
     * An event of the calendar's data source; its id is the row's key, -1 while not stored.
     */
    public static class EventItem extends AdapterItem {
        private long id;
        private String title;
        private String description;

        public EventItem(String title, String description, long start, long end) {
            super(start, end);
            this.title = title;
            this.description = description;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * A period without events; a tap on it adds one there.
     */
    public static class NoEventItem extends EventItem {

        public NoEventItem(long start, long end) {
            // Empty title and description, so its cell shows blank text.
            super("", "", start, end);
        }
    }
}
