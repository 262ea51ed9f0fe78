/*
 * A Robolectric test of the map control on the "Map" screen at 360 by 640 dp. Helpers find the map
 * container as the parent of custom_map_view and turn a row's "lat,lng" text into a LatLng and
 * then into a screen point through the map's projection. touch synthesizes a tap or a drag on the
 * container. The test centers the camera on the first and last rows of data source 8 and taps each
 * marker. It checks the popup's place and text, that a drag keeps the popup and a tap elsewhere
 * hides it, and that the popup opens the detail. Last, it checks that the marker works again after
 * back.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.oreilly_build.oreilly_build.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import serverstub.AppHost;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdvancedMapScreenTest {

    @Rule
    public final RunningApp app = new RunningApp("Map");

    private SMapViewContainer container() {
        return (SMapViewContainer) app.screen().findViewById(R.id.custom_map_view).getParent();
    }

    private static LatLng location(Map<String, String> row) {
        // "48.5,2.25" splits into 48.5 and 2.25; a value without a comma fails at parts[1].
        String[] parts = row.get("location").split(",");
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    private Point onScreen(LatLng location) {
        // Valid only for the camera's current position, so points are computed after each move.
        return container().getGoogleMap().getProjection().toScreenLocation(location);
    }

    private View popup() {
        // The popup is the container's second child.
        return container().getChildAt(1);
    }

    /** A finger on the map from one point to another (the same point for a tap), then time for the screen to follow. */
    private void touch(Point from, Point to) {
        long time = SystemClock.uptimeMillis();
        container().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // Up to four moves, skipped for a tap: from (300,450) to (200,350) they pass (275,425),
        // (250,400), (225,375), (200,350).
        for (int step = 1; step <= 4 && !from.equals(to); step++) {
            container().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * step / 4f, from.y + (to.y - from.y) * step / 4f, 0));
        }
        container().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, to.x, to.y, 0));
        // 600 ms lets the map and popup react before checks.
        idle(600);
    }

    private static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tapMarker(LatLng location) {
        Point point = onScreen(location);
        // 20 px up lands inside the marker, which is drawn above its point.
        point.offset(0, -20);
        touch(point, point);
    }

    /** The popup's bottom middle sits on the marker's top (36 dp over its point). */
    private void assertPopupOverMarker(LatLng location) {
        Point marker = onScreen(location);
        assertEquals(View.VISIBLE, popup().getVisibility());
        // The popup's centre and bottom may each be off by 1 pixel.
        assertEquals(marker.x, popup().getLeft() + popup().getWidth() / 2, 1);
        assertEquals(marker.y - 36, popup().getBottom(), 1);
    }

    @Test
    public void aMarkerPerRowWhosePopupShowsTheRowOverItFollowsItHidesAndOpensTheDetail() {
        List<Map<String, String>> rows = app.server().dataSources.rows(8);
        Map<String, String> last = rows.get(rows.size() - 1);
        for (Map<String, String> row : List.of(rows.get(0), last)) {
            // Any popup from the previous row is hidden before the camera moves.
            container().hideAnnotationView();
            container().getGoogleMap().moveCamera(CameraUpdateFactory.newLatLng(location(row)));
            // 100 ms lets the camera move take effect before the marker's point is read.
            idle(100);
            tapMarker(location(row));
            assertPopupOverMarker(location(row));
            assertTrue(AppHost.screenTexts(app.screen()).containsAll(List.of(row.get("name"), row.get("address"))));
        }
        // A drag, then a tap, on a spot of the map away from the markers and the popup.
        touch(new Point(300, 450), new Point(200, 350));
        assertPopupOverMarker(location(last));
        // A tap on the same spot, with no drag, hides the popup.
        touch(new Point(300, 450), new Point(300, 450));
        assertEquals(View.GONE, popup().getVisibility());

        tapMarker(location(last));
        // Clicking the popup opens the "Place" detail for that row.
        popup().performClick();
        AppHost.waitUntil(() -> "Place".equals(String.valueOf(app.screen().getTitle())));
        assertTrue(AppHost.screenTexts(app.screen()).containsAll(List.of(last.get("name"), last.get("location"))));

        app.screen().onBackPressed();
        AppHost.settle(app.screen());
        // After back the same marker must open its popup again in the same place.
        tapMarker(location(last));
        assertPopupOverMarker(location(last));
    }
}
