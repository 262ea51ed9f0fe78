/*
 * Drives the sample app's Calendar and Booking tabs through their real views under Robolectric.
 * Each test opens a tab, swipes the month pager, taps day cells, picks menu and dialog actions,
 * then checks several results: event dots per day, text on screen, which cell draws the selected
 * circle, the rows held by the app's server, and the range picker's text value. Every acting
 * helper ends with AppHost.settle, so the next assertion sees the screen after the action. Before
 * each test the two month fields are set to the first of this month and of the next; dot lookups
 * and page titles are keyed by them.
 */
package com.solrafen.snappii.ui.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static serverstub.AppHost.find;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.calendar.MonthDayViewImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import serverstub.AppHost;
import serverstub.RunningApp;

/**
 * The sample's Calendar tab (data source 7: events on the 5th (two), 12th and 20th of this month,
 * the 8th and 15th of the next) and its Booking tab's date-range picker over the same events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CalendarScreenTest {

    /**
     * The rule supplies the running app; screen() gives its activity and server() the data the app
     * reads and writes.
     */
    @Rule
    public final RunningApp app = new RunningApp("Calendar");
    private Activity screen;
    /**
     * Both start at the current time; months() moves them to the 1st, and nextMonth then one month
     * on.
     */
    private final Calendar thisMonth = Calendar.getInstance();
    private final Calendar nextMonth = Calendar.getInstance();

    /**
     * The day is set to 1 before the month is added, so nextMonth lands on the 1st of the
     * following month and its formatted title matches that page.
     */
    @Before
    public void months() {
        screen = app.screen();
        thisMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
    }

    /**
     * T is taken from the caller's variable, e.g. SFramedCalendarView for the Booking tab's
     * "cal-range" picker.
     */
    private <T extends SCalendarView> T open(String tab, String controlId) {
        AppHost.openTab(screen, tab);
        return AppHost.findControlView(screen, controlId);
    }

    /** The event dots of the month's page, by day - 1. */
    private static int[] dots(SCalendarView calendar, Calendar month) {
        // The layout manager is looked up per month, so a month's counts are read only once its
        // page exists; the tests read the next month's counts after swiping to it.
        return calendar.monthPagerAdapter.getMonthLayoutManager(month).eventsCount;
    }

    private void swipe(SCalendarView calendar, int months) {
        // The move is relative to the current page, so swipe(c, 1) followed by swipe(c, -1)
        // returns to the starting month.
        calendar.viewPager.setCurrentItem(calendar.viewPager.getCurrentItem() + months);
        // Idling the main looper for a second lets the page change and its posted work finish
        // before the screen is settled.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle(screen);
    }

    private static View dayCell(SCalendarView calendar, Calendar month, int day) {
        // "LLLL yyyy" is the standalone month name and the year in the default locale, and it must
        // equal a page's title text; the pager holds more than one page, so the title picks the
        // right one.
        String title = new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime());
        View page = find(calendar.viewPager, v -> v.findViewById(R.id.title) != null
                && title.equals(((TextView) v.findViewById(R.id.title)).getText().toString()));
        // Within that page, the cell is picked by its day number.
        return find(page, v -> v instanceof MonthDayViewImpl && ((MonthDayViewImpl) v).getDayNumber() == day);
    }

    private void tapDay(SCalendarView calendar, Calendar month, int day) {
        dayCell(calendar, month, day).performClick();
        AppHost.settle(screen);
    }

    /** Whether the day's cell draws the circle of the selected day (MonthDayViewImpl's selected colour). */
    private static boolean selected(SCalendarView calendar, Calendar month, int day) {
        // The cell is drawn into a bitmap of its own size, so it must already be laid out; a zero
        // width or height makes Bitmap.createBitmap throw.
        View cell = dayCell(calendar, month, day);
        // A one-element array lets the anonymous Canvas set the result. That Canvas only records
        // drawCircle calls, and any circle in the selected colour counts.
        boolean[] selected = {false};
        cell.draw(new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                selected[0] |= paint.getColor() == 0x7700bcd4;
            }
        });
        return selected[0];
    }

    /**
     * Searches only the activity's window, and the isShown check skips text inside hidden views
     * such as the agenda after the day view replaces it. The tests expect null when nothing
     * matches.
     */
    private View shownText(String text) {
        return find(screen.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains(text));
    }

    private void longTap(String text) {
        shownText(text).performLongClick();
        AppHost.settle(screen);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks each list item whose text equals the action; if none matches, nothing is clicked and
     * the dialog stays open.
     */
    private void choose(String action) {
        ListView actions = dialog().getListView();
        for (int i = 0; i < actions.getCount(); i++) {
            if (action.equals(actions.getItemAtPosition(i))) {
                Shadows.shadowOf(actions).performItemClick(i);
            }
        }
        AppHost.settle(screen);
    }

    /** Fills the event dialog's fields (title, description, start, end) given, and saves. */
    private void fillEvent(String... texts) {
        // The first EditText's parent is taken as the field container, so child i is the i-th
        // field (title, description, start, end). A null entry leaves that field as it is.
        ViewGroup fields = (ViewGroup) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText).getParent();
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                ((EditText) fields.getChildAt(i)).setText(texts[i]);
            }
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        AppHost.settle(screen);
    }

    private boolean stored(String title) {
        // True when any row of data source 7 has that exact title; used after saving or deleting
        // to see what reached the server.
        return app.server().dataSources.rows(7).stream().anyMatch(row -> title.equals(row.get("title")));
    }

    @Test
    public void monthDotsNextMonthTheTappedDayInTheAgendaAndTheDayView() {
        SCalendarView calendar = open("Calendar", "cal-events");
        // Index 4 is the 5th, with its two events; index 11 is the 12th, and the 13th has none.
        assertEquals(2, dots(calendar, thisMonth)[4]);
        assertEquals(1, dots(calendar, thisMonth)[11]);
        assertEquals(0, dots(calendar, thisMonth)[12]);

        swipe(calendar, 1);
        assertEquals(1, dots(calendar, nextMonth)[7]);
        assertEquals(1, dots(calendar, nextMonth)[14]);
        // Concert, on the 15th of next month, is not listed until its day is tapped.
        assertNull(shownText("Concert"));

        tapDay(calendar, nextMonth, 15);
        assertTrue(calendar.agendaView.isShown());
        assertNotNull(shownText("Concert"));

        // Menu item 1 swaps the agenda for the day view, which must still list the tapped day's
        // event.
        Shadows.shadowOf(screen).clickMenuItem(1);
        AppHost.settle(screen);
        assertFalse(calendar.agendaView.isShown());
        assertTrue(calendar.dayView.isShown());
        assertNotNull(shownText("Concert"));
    }

    @Test
    public void aDayTappedAfterGoingToTheNextMonthAndBackIsTheOnlySelectedOne() {
        SCalendarView calendar = open("Calendar", "cal-events");
        swipe(calendar, 1);
        swipe(calendar, -1);
        // After leaving and coming back, the 1st is the selected day; tapping the 5th must move
        // the circle rather than add a second one.
        assertTrue(selected(calendar, thisMonth, 1));
        tapDay(calendar, thisMonth, 5);
        assertTrue(selected(calendar, thisMonth, 5));
        assertFalse(selected(calendar, thisMonth, 1));
    }

    @Test
    public void plusAddsAnEventEditingChangesItDeleteAsksThenRemovesIt() {
        SCalendarView calendar = open("Calendar", "cal-events");
        // Menu item 0 opens an action list, and "Edit" in it brings up the empty event dialog.
        Shadows.shadowOf(screen).clickMenuItem(0);
        choose("Edit");
        // Locale.US keeps the digits ASCII; with this month as March 2026 the start text is
        // "2026-03-25 18:00".
        String day25 = new SimpleDateFormat("yyyy-MM-", Locale.US).format(thisMonth.getTime()) + "25 ";
        fillEvent("Yoga", null, day25 + "18:00", day25 + "19:00");
        // Saving completes asynchronously, so the test waits for the 25th's dot (index 24) before
        // checking the server.
        AppHost.waitUntil(() -> dots(calendar, thisMonth)[24] == 1);
        assertTrue(stored("Yoga"));
        assertEquals(1, dots(calendar, thisMonth)[24]);

        tapDay(calendar, thisMonth, 25);
        longTap("Yoga");
        choose("Edit");
        // Only the title is replaced; the other fields keep the saved values.
        fillEvent("Yoga class");
        AppHost.waitUntil(() -> shownText("Yoga class") != null);
        assertTrue(stored("Yoga class"));
        assertNotNull(shownText("Yoga class"));

        longTap("Yoga class");
        choose("Delete");
        // Delete must raise a single confirmation, and the row stays stored until that
        // confirmation is accepted.
        assertEquals("one question, for this event only", 1,
                ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count());
        assertTrue(stored("Yoga class"));
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitUntil(() -> !stored("Yoga class"));
        assertFalse(stored("Yoga class"));
        assertNull(shownText("Yoga class"));
        assertEquals(0, dots(calendar, thisMonth)[24]);
    }

    @Test
    public void rangeIsSetByTwoTapsInEitherOrderClearedByAThirdAndRefusedOverAnEvent() {
        // The picker shows the same events: the 8th and 15th of next month, with none from the 2nd
        // to the 6th.
        SFramedCalendarView picker = open("Booking", "cal-range");
        swipe(picker, 1);
        String month = new SimpleDateFormat("yyyy-MM-", Locale.US).format(nextMonth.getTime());
        tapDay(picker, nextMonth, 2);
        // A first tap gives a single date, e.g. "2026-04-02"; a second tap gives "2026-04-02 -
        // 2026-04-04".
        assertEquals(month + "02", picker.getValue().getTextValue());
        tapDay(picker, nextMonth, 4);
        assertEquals(month + "02 - " + month + "04", picker.getValue().getTextValue());
        tapDay(picker, nextMonth, 6);
        // A third tap clears the range to an empty string. Tapping 4 then 2 gives the same range
        // as 2 then 4, so the earlier day always comes first.
        assertEquals("", picker.getValue().getTextValue());
        tapDay(picker, nextMonth, 4);
        tapDay(picker, nextMonth, 2);
        assertEquals(month + "02 - " + month + "04", picker.getValue().getTextValue());
        // Clears the range again before the next case.
        tapDay(picker, nextMonth, 6);

        tapDay(picker, nextMonth, 14);
        tapDay(picker, nextMonth, 16);
        // The 14th to the 16th would span the event on the 15th, so the range is refused and left
        // empty, in either tap order.
        assertEquals("", picker.getValue().getTextValue());
        tapDay(picker, nextMonth, 16);
        tapDay(picker, nextMonth, 14);
        assertEquals("", picker.getValue().getTextValue());
    }
}
