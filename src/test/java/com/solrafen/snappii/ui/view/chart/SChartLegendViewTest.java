/*
 * Builds an SChartLegendView off screen with one red item per label, measures it with no size
 * limits and lays it out. It then checks that a long label is capped at a fifth of the display
 * width and that an empty legend measures zero by zero.
 */
package com.solrafen.snappii.ui.view.chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SChartLegendViewTest {

    /** A legend of those labels beside a chart, measured without limits and laid out. */
    private static SChartLegendView legend(String... labels) {
        SChartLegendView legend = new SChartLegendView(RuntimeEnvironment.getApplication());
        List<SChartLegendView.LegendItem> items = new ArrayList<>();
        for (String label : labels) {
            items.add(new SChartLegendView.LegendItem(Color.RED, label));
        }
        legend.setLegendItems(items);
        // With UNSPECIFIED, no parent limits the size, so any cap must come from the legend
        // itself.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        legend.measure(unspecified, unspecified);
        legend.layout(0, 0, legend.getMeasuredWidth(), legend.getMeasuredHeight());
        return legend;
    }

    @Test
    public void besideAChartTheLegendIsAFifthOfTheScreenWideAtMost() {
        SChartLegendView legend = legend("A label much wider than a fifth of the screen, which is all a legend beside its chart may take");
        // Integer division: on a 1080 px wide display the legend may take at most 216 px.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 5, legend.getMeasuredWidth());
    }

    @Test
    public void aLegendWithoutItemsTakesNoRoom() {
        SChartLegendView legend = legend();
        assertEquals(0, legend.getMeasuredWidth());
        assertEquals(0, legend.getMeasuredHeight());
    }
}
