package com.solrafen.snappii.calendar;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.NoEventItem;

import java.text.DateFormat;

/**
 * The agenda's text of an event: its times and title; an empty day's text.
 */
public class EventTimeTitleHelper {

    private String noEvent = "No events";

    public String getTitle(EventItem event) {
        if (event instanceof NoEventItem) {
            return noEvent;
        }
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        return time.format(event.getStartTime().getTime()) + " - " + time.format(event.getEndTime().getTime()) + "  " + event.getTitle();
    }

    public static class Builder {
        private final EventTimeTitleHelper helper = new EventTimeTitleHelper();

        /**
         * The text of a day without events; null keeps the default.
         */
        public Builder setNoEvent(String noEvent) {
            if (noEvent != null) {
                helper.noEvent = noEvent;
            }
            return this;
        }

        public EventTimeTitleHelper create() {
            return helper;
        }
    }
}
