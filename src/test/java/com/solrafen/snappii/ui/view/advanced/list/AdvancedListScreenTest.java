/*
 * Robolectric tests that drive the sample app's advanced list controls through its screens against
 * the server that the RunningApp rule starts. Helpers open a tab and find a control by id, tap a
 * view or visible text and then settle, and type into inputs. They also search through the list's
 * EditText with the IME search action and read the server's rows for data source 5. The tests
 * cover paging and search, the detail and back navigation, adding, editing and deleting a row, and
 * sharing rows as an emailed PDF. They also cover favorites, table selection, reports and
 * galleries. Loads run asynchronously, so most checks first wait with AppHost.waitUntil.
 */
package com.solrafen.snappii.ui.view.advanced.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.ui.view.advanced.list.view.CellViewAdapter;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import serverstub.AppHost;
import serverstub.AppServer;
import serverstub.RunningApp;

/**
 * Fixes the screen at 360 by 640 dp, which decides how many rows are laid out and where touches
 * land.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdvancedListScreenTest {

    @Rule
    public final RunningApp app = new RunningApp("Welcome");
    private Activity screen;
    private AppServer server;

    @Before
    public void launch() {
        // Both are set again before each test from the rule.
        screen = app.screen();
        server = app.server();
    }

    private SBaseListView<?> open(String tab, String controlId) {
        AppHost.openTab(screen, tab);
        return AppHost.findControlView(screen, controlId);
    }

    private View row(SBaseListView<?> list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        return find(list, RecyclerView.class).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(View view) {
        view.performClick();
        // Settling after the click lets navigation, dialogs and loads that the click started run.
        AppHost.settle(screen);
    }

    /** Taps the shown button with that text. */
    private void tap(String text) {
        // Searches the whole window, so dialog buttons are not found here; dialogs are driven
        // through ShadowAlertDialog.
        tap(findText(screen.getWindow().getDecorView(), text));
    }

    private static View findText(View view, String text) {
        // Only a shown TextView whose text matches exactly counts; hidden views with the same text
        // are skipped.
        return AppHost.find(view, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    private void search(SBaseListView<?> list, String text) {
        EditText search = find(list, EditText.class);
        search.setText(text);
        // The search runs on the editor action, after the text is set.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(screen);
    }

    private void type(String controlId, String text) {
        ((TextView) AppHost.findControlView(screen, controlId)).setText(text);
        AppHost.settle(screen);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names in the server's row order for data source 5.
        server.dataSources.rows(5).forEach(row -> names.add(row.get("name")));
        return names;
    }

    /** The intent the chooser the app started offers, once started. */
    private Intent chosen() {
        // The array carries the started intent out of the lambda; waiting covers a chooser that
        // starts after asynchronous work.
        Intent[] started = new Intent[1];
        AppHost.waitUntil(() -> (started[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        // The chooser wraps the real intent in EXTRA_INTENT.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Reads a file another app is given, as that app would. */
    private static String read(Uri file) throws Exception {
        // Opened through the app's content resolver; try-with-resources closes the stream, and
        // ASCII decoding is enough to find text markers such as "%PDF-".
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The first matching view is cast to the asked type.
        return type.cast(AppHost.find(view, type::isInstance));
    }

    @Test
    public void listShowsTheFirstPageLoadsTheNextAtTheEndAndSearchNarrowsIt() {
        SBaseListView<?> list = open("People", "people");
        // The first page has 20 rows. Scrolling to row 19, the last loaded, brings a second page
        // (40 rows), and searching "novak" narrows the list to 15.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(AppHost.screenTexts(screen).containsAll(List.of("Ann Brown", "Paris")));

        RecyclerView rows = find(list, RecyclerView.class);
        rows.scrollToPosition(19);
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 40);
        assertEquals(40, list.getAdapter().getItemCount());

        search(list, "novak");
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingARowOpensItsDetailAndBackReturnsToTheList() {
        // Row 0 is Ann Brown, whose detail shows her city and the value 65.
        tap(row(open("People", "people"), 0));
        AppHost.waitUntil(() -> "Person".equals(String.valueOf(screen.getTitle())));
        assertTrue(AppHost.screenTexts(screen).containsAll(List.of("Ann Brown", "Paris", "65")));
        // Back gives the list its title again.
        screen.onBackPressed();
        AppHost.waitUntil(() -> "People".equals(String.valueOf(screen.getTitle())));
        assertEquals("People", String.valueOf(screen.getTitle()));
    }

    @Test
    public void addEditAndDeleteARow() {
        SBaseListView<?> list = open("People", "people");
        // Add opens the add form. Submitting it adds one row to the server's 45, giving 46.
        tap("Add");
        type("people-add-name-input", "Zoe Quinn");
        type("people-add-city-input", "Lima");
        AppHost.tabForm(screen).formSubmit();
        // Waiting for both the server row and the list to show again keeps the search below from
        // running on the form.
        AppHost.waitUntil(() -> names().contains("Zoe Quinn") && list.isShown());
        assertEquals(46, names().size());

        search(list, "zoe");
        assertEquals(1, list.getAdapter().getItemCount());
        // Edit mode gives each row an edit button.
        tap("Edit");
        tap(row(list, 0).findViewById(R.id.edit_button));
        assertEquals("Zoe Quinn", ((TextView) AppHost.findControlView(screen, "people-update-name-input")).getText().toString());
        type("people-update-city-input", "Quito");
        AppHost.tabForm(screen).formSubmit();
        // The added row is the 46th, at index 45.
        AppHost.waitUntil(() -> server.dataSources.rows(5).get(45).get("city").equals("Quito") && list.isShown());

        // Searching again makes Zoe Quinn row 0 once more.
        search(list, "zoe");
        tap(row(list, 0).findViewById(R.id.delete_button));
        // The delete asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> !names().contains("Zoe Quinn"));
        // The list still holds the "zoe" search, which now matches nothing.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void sharedRowsComeAsAPdfFromTheServerInAnEmail() throws Exception {
        SBaseListView<?> list = open("People", "people");
        // The first Share enters share mode, where taps check rows; the second sends the two
        // checked rows, and dialog item 0 picks the first way of sending.
        tap("Share");
        tap(row(list, 0));
        tap(row(list, 1));
        tap("Share");
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent email = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        // The first attachment must be a PDF holding both checked rows' text.
        String pdf = read(email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Ann Brown, Paris, 65") && pdf.contains("Ann Novak"));
    }

    @Test
    public void aFavoriteByReferenceShowsTheRowAsItIsNow() throws Exception {
        // Row 0's star (U+2605) adds it to favorites.
        tap(findText(row(open("People", "people"), 0), "\u2605"));
        AppHost.waitUntil(() -> "Added to favorites".equals(ShadowToast.getTextOfLatestToast()));
        // The favorited row, id "16" in data source 5, is renamed after it was starred, so the
        // favorites list must read the row as it is now.
        DataSourceManager.getInstance().update(UpdateDataQuery.create(5, "16", Map.of("name", "Ann Brown-Lee")));

        SBaseListView<?> favorites = open("Favorites", "favorites");
        assertTrue(AppHost.screenTexts(screen).contains("Ann Brown-Lee"));
        // The row the favorite stands for is loaded after the list shows (the detail needs it).
        Field provider = CellViewAdapter.class.getDeclaredField("dataProvider");
        provider.setAccessible(true);
        FavoritesDataProvider rows = (FavoritesDataProvider) provider.get(favorites.getAdapter());
        // Waits until the provider holds a row and recognizes its own first item.
        AppHost.waitUntil(() -> rows.getCount() > 0 && rows.isContainsItem(rows.getItem(0)));
        tap(row(favorites, 0));
        AppHost.waitUntil(() -> "Person".equals(String.valueOf(screen.getTitle())));
        assertTrue(AppHost.screenTexts(screen).containsAll(List.of("Ann Brown-Lee", "65")));
    }

    @Test
    public void aTableSelectionPutsThePickedRowsInTheForm() {
        AppHost.openTab(screen, "Team");
        // "Pick members" opens the picker; rows 0 and 1 are checked, and Done returns to Team,
        // which shows each pick as "name, city".
        tap("Pick members");
        SBaseListView<?> picker = AppHost.findControlView(screen, "pick-members");
        tap(row(picker, 0));
        tap(row(picker, 1));
        tap("Done");
        assertEquals("Team", screen.getTitle().toString());
        assertTrue(AppHost.screenTexts(screen).containsAll(List.of("Ann Brown, Paris", "Ann Novak, Paris")));
    }

    @Test
    public void theReportListOpensAPastSubmissionsReport() throws Exception {
        SBaseListView<?> reports = open("Reports", "reports");
        // Two reports; tapping the second opens a chooser with an ACTION_VIEW intent whose file
        // holds the submission time.
        assertEquals(2, reports.getAdapter().getItemCount());
        tap(row(reports, 1));
        Intent viewer = chosen();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(read(viewer.getData()).contains("submitted: 2026-11-02 10:15"));
        // The submission also appears on the server marked complete.
        assertEquals("true", server.dataSources.rows(-1).get(0).get("isComplete"));
    }

    @Test
    public void galleriesShowRefreshAndShowTheDetailOfTheRowTapped() {
        SBaseListView<?> gallery = open("Gallery", "gallery");
        assertEquals(20, gallery.getAdapter().getItemCount());
        // A plain gallery has no Add or Edit buttons.
        assertTrue(findText(gallery, "Add") == null && findText(gallery, "Edit") == null);

        SBaseListView<?> refreshing = open("Gallery refresh", "gallery-refresh");
        // Counts the selects answered before the pull, so a refresh shows as an increase.
        int selects = server.dataSources.getSelectsAnswered();
        View rows = find(refreshing, RecyclerView.class);
        long time = SystemClock.uptimeMillis();
        // A pull-down at x 100: down at y 10, moves to 60 and then 400, and up at 400, sent to the
        // rows' parent, which handles the pull.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            ((View) rows.getParent()).dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], 100, step[1], 0));
        }
        // The refresh is done once the server has answered another select and the rows have slid
        // back to translation 0.
        AppHost.waitUntil(() -> server.dataSources.getSelectsAnswered() > selects && rows.getTranslationY() == 0);
        assertTrue(server.dataSources.getSelectsAnswered() > selects);
        // A refresh shows the first page of 20 rows again.
        assertEquals(20, refreshing.getAdapter().getItemCount());

        SBaseListView<?> split = open("Gallery detail", "gallery-detail");
        // In the split gallery the tapped row's detail appears in the same control, showing 60.
        tap(row(split, 1));
        AppHost.waitUntil(() -> findText(split, "60") != null);
        assertTrue(findText(split, "60") != null);
    }
}
