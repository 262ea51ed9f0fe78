package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.PagesParser;

import java.util.Calendar;

/**
 * A calendar of a data source's events: each row is an event, its title, description, start and
 * end in the fields the control names. It shows the month of its selected time (at first, when
 * the config was read) over the view type: 1 agenda, 2 day, 3 none (the month only).
 */
public class CalendarButton extends AdvancedControl {
    private String eventTitleFieldId;
    private String eventDescFieldId;
    private String eventStartFieldId;
    private String eventEndFieldId;
    private int viewType;
    /**
     * Holds the current time from when the control is built, so the calendar first opens on that
     * month.
     */
    private final Calendar selectedTimeCalendar = Calendar.getInstance();

    public CalendarButton(SnappiiButton button) {
        super(button);
    }

    @Override
    public void parseFromJson(JsonObject json, Gson gson, Config config) {
        super.parseFromJson(json, gson, config);
        // The title, start and end keys must be present. Gson returns null for a missing key, and
        // reading a string from it throws. The description is the only one read through
        // PagesParser.
        eventTitleFieldId = json.get("eventTitleFieldId").getAsString();
        eventDescFieldId = PagesParser.text(json, "eventDescFieldId");
        eventStartFieldId = json.get("eventStartFieldId").getAsString();
        eventEndFieldId = json.get("eventEndFieldId").getAsString();
        // A missing viewType means 1, the agenda.
        viewType = json.has("viewType") ? json.get("viewType").getAsInt() : 1;
    }

    public String getEventTitleFieldId() {
        return eventTitleFieldId;
    }

    public String getEventDescFieldId() {
        return eventDescFieldId;
    }

    public String getEventStartFieldId() {
        return eventStartFieldId;
    }

    public String getEventEndFieldId() {
        return eventEndFieldId;
    }

    /**
     * The selected time; the calendar changes it in place.
     */
    public Calendar getSelectedTimeCalendar() {
        return selectedTimeCalendar;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
