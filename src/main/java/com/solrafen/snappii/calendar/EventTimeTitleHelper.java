package com.solrafen.snappii.calendar;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.NoEventItem;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.Utils;

/**
 * The agenda's text of an event: its times and title; an empty day's text.
 */
public class EventTimeTitleHelper {

    /**
     * Read once when the helper is made; only the Builder can replace it.
     */
    private String noEvent = Utils.getLocalString("noDataMessage", "No data");

    public String getTitle(EventItem event) {
        // A NoEventItem gets only the empty-day text and never has times formatted.
        if (event instanceof NoEventItem) {
            return noEvent;
        }
        // The text is "<start> - <end>", two spaces, then the title.
        return DateTimeUtils.convertDateToLocalString(event.getStartTime().getTime(), DataType.TIME) + " - "
                + DateTimeUtils.convertDateToLocalString(event.getEndTime().getTime(), DataType.TIME) + "  " + event.getTitle();
    }

    public static class Builder {
        /**
         * Each Builder fills one helper, and create returns that same object every time.
         */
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
