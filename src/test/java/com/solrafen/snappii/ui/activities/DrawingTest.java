/*
 * Tests the drawing screen started from the "Media" tab's sketch control, with native graphics so
 * that strokes really change bitmap pixels. The main screen's start request is captured, and the
 * drawing activity is built from that intent. Touch strokes are sent to its page, and dark pixels
 * are counted to see drawing and clearing. The result is then fed back to the main screen. Other
 * tests cover the confirm-before-leaving dialog on back, and a drawing pad whose result is offered
 * to share.
 */
package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static serverstub.AppHost.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.draw.view.DrawView;
import com.solrafen.snappii.ui.view.SImageInputView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import serverstub.AppHost;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    @Rule
    public final RunningApp app = new RunningApp("Media");
    private Activity screen;

    @Before
    public void openMediaTab() {
        screen = app.screen();
    }

    private static DrawView drawView(Activity draw) {
        ViewGroup content = draw.findViewById(android.R.id.content);
        // The DrawView is the last child added to the activity's content frame.
        return (DrawView) content.getChildAt(content.getChildCount() - 1);
    }

    /** A horizontal stroke across the middle of the page, at height y. */
    private static void stroke(View page, float y) {
        // All three events share the down time t and are 10 ms apart, and x runs from 20 to the
        // page width minus 20.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, page.getWidth() / 2f, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, page.getWidth() - 20, y, 0));
    }

    private static int darkPixels(Bitmap bitmap) {
        int dark = 0;
        // Samples every second pixel in both directions and counts those whose red channel is
        // below 100; white (red 255) never counts. A 100 × 100 bitmap gives 50 × 50 = 2500
        // samples.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                dark += Color.red(bitmap.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        return dark;
    }

    private ShadowActivity.IntentForResult openSketch() {
        ((View) AppHost.findControlView(screen, "sketch")).performClick();
        // The click only records the start request, so the drawing activity has to be built by
        // hand from this intent.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void aDrawingIsClearedDrawnAndSavedIntoTheForm() {
        ShadowActivity.IntentForResult started = openSketch();
        Activity draw = Robolectric.buildActivity(DrawActivity.class, started.intent).setup().get();
        assertEquals("Draw a sketch", draw.getTitle().toString());
        View page = drawView(draw).getSignView();

        stroke(page, 50);
        // One stroke leaves dark pixels, and the clear menu item brings the count back to zero.
        assertTrue(darkPixels(drawView(draw).getBitmap()) > 0);
        shadowOf(draw).clickMenuItem(R.id.menu_clear);
        assertEquals(0, darkPixels(drawView(draw).getBitmap()));

        stroke(page, 50);
        stroke(page, 150);
        shadowOf(draw).clickMenuItem(R.id.menu_done);
        // Advancing the main looper by 800 ms lets the delayed save and finish after done take
        // place before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(draw.isFinishing());
        String png = shadowOf(draw).getResultIntent().getStringExtra("image_uri");
        // The result's image_uri extra is a file path that BitmapFactory can decode directly.
        Bitmap saved = BitmapFactory.decodeFile(png);
        assertEquals(page.getWidth(), saved.getWidth());
        assertTrue(Color.red(saved.getPixel(page.getWidth() / 2, 50)) < 100);
        assertTrue(Color.red(saved.getPixel(page.getWidth() / 2, 150)) < 100);
        // Both stroke rows (y 50 and 150) are dark, while the row between them (y 100) is pure
        // white.
        assertEquals(Color.WHITE, saved.getPixel(page.getWidth() / 2, 100));

        // Hands the drawing's result back to the main screen, whose sketch control then holds the
        // saved file's path.
        shadowOf(screen).receiveResult(started.intent, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        AppHost.settle(screen);
        assertEquals(png, ((SImageInputView) AppHost.findControlView(screen, "sketch")).getValue().getPath());
    }

    @Test
    public void backAsksBeforeLeavingTheDrawing() {
        Activity draw = Robolectric.buildActivity(DrawActivity.class, openSketch().intent).setup().get();
        draw.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit? All your data will be lost.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog, so the drawing stays open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(draw.isFinishing());
        draw.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming leaves with RESULT_CANCELED, so no drawing is handed back.
        assertTrue(draw.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
    }

    @Test
    public void aDrawingPadOffersItsDrawingToShare() {
        // The drawing pad is found by its label, ignoring case, within the tab content only.
        find(screen.findViewById(R.id.tab_content), v -> v instanceof TextView
                && "Drawing pad".equalsIgnoreCase(((TextView) v).getText().toString())).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DrawActivity.class.getName(), started.intent.getComponent().getClassName());
        // A result with an image path under the app's files directory, like the one the drawing
        // screen returns.
        Intent drawing = new Intent().putExtra("image_uri", new File(screen.getFilesDir(), "pictures/1.png").getPath());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, drawing);
        // The main screen answers the result by starting a chooser whose inner intent sends the
        // image as a PNG.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
    }
}
