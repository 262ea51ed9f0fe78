/*
 * Checks how EventItemTransformer turns data source rows into calendar events, using a control
 * whose JSON maps the title, start and end fields to rows' "title", "start" and "end" fields. It
 * also covers the where items that bound a month's query and the lookup of an event's row by key.
 * Rows are built with DataSourceUtils.fillDataSourceItem and hold times as "yyyy-MM-dd HH:mm:ss"
 * text; expected times are UTC epoch milliseconds.
 */
package com.solrafen.snappii.ui.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;

import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventItemTransformerTest {

    /**
     * Configures the control from JSON and returns the same instance, so it can be built and
     * passed inline.
     */
    private static <T extends CalendarButton> T control(T control) {
        control.parseFromJson(JsonParser.parseString("{\"eventTitleFieldId\":\"title\",\"eventStartFieldId\":\"start\","
                + "\"eventEndFieldId\":\"end\"}").getAsJsonObject(), new Gson(), new Config());
        return control;
    }

    private static DatasourceItem row(String key, String start, String end) {
        DatasourceItem row = new DatasourceItem();
        row.setSnappiiPrimaryKey(key);
        DataSourceUtils.fillDataSourceItem(null, row, "title", "Concert");
        DataSourceUtils.fillDataSourceItem(null, row, "start", start);
        DataSourceUtils.fillDataSourceItem(null, row, "end", end);
        return row;
    }

    /**
     * Instant.parse takes ISO text with a zone, e.g. "2026-12-05T10:00:00Z", so the expected value
     * does not depend on the JVM's time zone.
     */
    private static long utc(String time) {
        return Instant.parse(time).toEpochMilli();
    }

    @Test
    public void rowBecomesAnEventWithItsUtcTimesAndKey() {
        // A framed-calendar transformer is built first; the plain calendar's transformer must
        // still read "10:00:00" as 10:00 UTC afterwards.
        new EventItemTransformer(control(new FramedCaledarButton(new SnappiiButton())));
        EventItem event = new EventItemTransformer(control(new CalendarButton(new SnappiiButton())))
                .transform(row("12", "2026-12-05 10:00:00", "2026-12-05 11:30:00"));

        assertEquals("Concert", event.getTitle());
        // The row's key text "12" becomes the event's numeric id 12.
        assertEquals(12, event.getId());
        assertEquals("a framed calendar's dates leave others' times", utc("2026-12-05T10:00:00Z"), event.getStartTimeInMillis());
        assertEquals(utc("2026-12-05T11:30:00Z"), event.getEndTimeInMillis());
    }

    @Test
    public void rowWithoutKeyOrTimeIsNoEvent() {
        EventItemTransformer transformer = new EventItemTransformer(control(new CalendarButton(new SnappiiButton())));
        // An empty key, or an empty end time, makes transform return null instead of an event.
        assertNull(transformer.transform(row("", "2026-12-05 10:00:00", "2026-12-05 11:00:00")));
        assertNull(transformer.transform(row("3", "2026-12-05 10:00:00", "")));
    }

    @Test
    public void monthBoundsAreUtcAndEventsFindTheirRows() {
        CalendarButton control = control(new CalendarButton(new SnappiiButton()));
        // A UTC calendar at midnight on 1 December formats as exactly "2026-12-01 00:00:00",
        // whatever the default zone.
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        time.setTimeInMillis(utc("2026-12-01T00:00:00Z"));

        WhereItem start = EventItemTransformer.getStartWhereItem(control, time);
        assertEquals("start", start.getField().getId());
        assertEquals(AdvancedSearchCondition.GREATER_OR_EQUAL, start.getCondition());
        // The bound is carried as text under the "single" query variable.
        assertEquals("2026-12-01 00:00:00", start.getQueryVars().get("single"));
        WhereItem stop = EventItemTransformer.getStopWhereItem(control, time);
        assertEquals("end", stop.getField().getId());
        assertEquals(AdvancedSearchCondition.LESS_OR_EQUAL, stop.getCondition());

        DataSourceDataProvider rows = new DataSourceDataProvider();
        rows.addItems(Arrays.asList(row("4", "", ""), row("12", "", "")));
        EventItem event = new EventItem("", "", 0, 0);
        event.setId(12);
        // The row keyed "12" was added second, so its position is 1; an id with no row, such as 5,
        // gives -1.
        assertEquals(1, EventItemTransformer.findPosition(event, rows));
        event.setId(5);
        assertEquals(-1, EventItemTransformer.findPosition(event, rows));
    }
}
