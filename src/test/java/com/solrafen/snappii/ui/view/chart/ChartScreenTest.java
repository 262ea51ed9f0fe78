/*
 * Renders the sample's Chart screen and checks a bar chart and its legend against fixed data, then
 * drags the legends with synthetic touches. A chart control's view holds the bars at child 0 and
 * the legend at child 1. Each bar column's child 1 is the coloured bar, whose share of the column
 * height is its value over the largest value, 12. dragUp sends a down, four moves and an up, and
 * draws the window after each move and after the up.
 */
package com.solrafen.snappii.ui.view.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oreilly_build.oreilly_build.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import serverstub.AppHost;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChartScreenTest {

    @Rule
    public final RunningApp app = new RunningApp("Chart");

    private SChartLegendView legend(String chartId) {
        // Child 1 of the chart control's view is its legend.
        return (SChartLegendView) ((ViewGroup) AppHost.findControlView(app.screen(), chartId)).getChildAt(1);
    }

    private static int color(View view) {
        // The background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Draws the screen, as Android does at each frame. */
    private void frame() {
        View screen = app.screen().getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger on the legend moved up by the distance, a frame at each step. */
    private void dragUp(SChartLegendView legend, int distance) {
        long time = SystemClock.uptimeMillis();
        int x = legend.getWidth() / 2;
        // The finger starts 5 px above the legend's bottom edge, so the whole drag stays inside
        // it.
        int y = legend.getHeight() - 5;
        legend.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Each move covers a quarter of the distance; for 60 px the finger sits at y-15, y-30,
            // y-45, then y-60. Float division keeps distances that are not divisible by 4.
            legend.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y - distance * step / 4f, 0));
            frame();
        }
        legend.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y - distance, 0));
        frame();
    }

    @Test
    public void aChartShowsABarPerItemAndTheirLegendWhichScrollsWhenLong() {
        ViewGroup bars = (ViewGroup) ((ViewGroup) AppHost.findControlView(app.screen(), "chart-fruit")).getChildAt(0);
        SChartLegendView legend = legend("chart-fruit");
        List<String> titles = List.of("Apples", "Pears", "Plums");
        double[] values = {12, 7, 4};
        int[] colors = {Color.rgb(229, 57, 53), Color.rgb(67, 160, 71), Color.rgb(94, 53, 177)};
        assertEquals(3, bars.getChildCount());
        assertEquals(3, legend.getChildCount());
        for (int i = 0; i < 3; i++) {
            ViewGroup column = (ViewGroup) bars.getChildAt(i);
            assertEquals(colors[i], color(column.getChildAt(1)));
            // Heights are relative to the tallest value: Pears is 7/12, about 0.58 of its column,
            // within 0.01.
            assertEquals(values[i] / 12, column.getChildAt(1).getHeight() / (double) column.getHeight(), 0.01);
            assertEquals(titles.get(i), ((TextView) legend.getChildAt(i).findViewById(R.id.legend_value)).getText().toString());
            assertEquals(colors[i], color(legend.getChildAt(i).findViewById(R.id.legend_color)));
        }
        dragUp(legend, 60);
        // Three items fit, so a 60 px drag leaves the fruit legend unscrolled.
        assertEquals(0, legend.getScrollY());

        SChartLegendView months = legend("chart-months");
        assertEquals(12, months.getChildCount());
        dragUp(months, 60);
        // Twelve items overflow, so the legend follows the finger by 60 px. A 1000 px drag stops
        // at the scroll range minus the height, the furthest it can scroll.
        assertEquals(60, months.getScrollY());
        dragUp(months, 1000);
        assertEquals(months.computeVerticalScrollRange() - months.getHeight(), months.getScrollY());
        assertTrue(months.getScrollY() > 60);
    }
}
