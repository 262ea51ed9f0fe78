/*
 * Three holders, each storing one listener and forwarding doEvent to it. Setting a listener again
 * replaces the previous one. This lets a view fire an event before anyone subscribes, without a
 * null check at the call site.
 */
package com.solrafen.snappii.calendar;

import android.view.View;

import java.util.Calendar;

/**
 * Events of the calendar's views, each passed to the one listener set (none: nothing happens).
 */
public class CalendarEvents {

    public static class OnDateSelectEvent {
        private CalendarListeners.OnDateSelectListener listener;

        public void setOnDateSelectListener(CalendarListeners.OnDateSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Passes the same Calendar object, so a listener that changes it changes the caller's
         * copy.
         */
        public void doEvent(View view, Calendar calendar) {
            if (listener != null) {
                listener.onEvent(view, calendar);
            }
        }
    }

    public static class OnMonthChangeEvent {
        private CalendarListeners.OnMonthChangeListener listener;

        public void setOnMonthChangeListener(CalendarListeners.OnMonthChangeListener listener) {
            this.listener = listener;
        }

        /**
         * The page position is forwarded unchanged.
         */
        public void doEvent(int position) {
            if (listener != null) {
                listener.onEvent(position);
            }
        }
    }

    public static class OnClearButtonClickEvent {
        private CalendarListeners.OnClearButtonClickListener listener;

        /**
         * Sets the clear-button listener; only the one most recently set receives doEvent.
         */
        public void setOnItemClickEvent(CalendarListeners.OnClearButtonClickListener listener) {
            this.listener = listener;
        }

        public void doEvent() {
            if (listener != null) {
                listener.onEvent();
            }
        }
    }
}
