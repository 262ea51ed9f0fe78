package com.solrafen.snappii.ui.view.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SChartLegendViewTest {

    private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /** A legend of those labels (centred, or beside a chart), measured with the specs and laid out. */
    private static SChartLegendView legend(boolean centred, int maxColumns, int maxRows, int widthSpec, int heightSpec, String... labels) {
        SChartLegendView legend = new SChartLegendView(RuntimeEnvironment.getApplication());
        List<SChartLegendView.LegendItem> items = new ArrayList<>();
        for (String label : labels) {
            items.add(new SChartLegendView.LegendItem(Color.RED, label));
        }
        legend.setLegendItems(items);
        legend.setMaxColumnCount(maxColumns);
        legend.setMaxRowCount(maxRows);
        legend.setHasCenter(centred);
        legend.measure(widthSpec, heightSpec);
        legend.layout(0, 0, legend.getMeasuredWidth(), legend.getMeasuredHeight());
        return legend;
    }

    @Test
    public void itemsFillRowsOfTheColumnCountEachColumnAsWideAsItsWidestItem() {
        SChartLegendView legend = legend(true, 3, 3, UNSPECIFIED, UNSPECIFIED, "A", "A much longer label", "B", "C", "D", "E", "F");
        for (int i = 0; i < 7; i++) {
            View item = legend.getChildAt(i);
            assertEquals(legend.getChildAt(i % 3).getLeft(), item.getLeft());
            assertEquals(legend.getChildAt(i % 3).getWidth(), item.getWidth());
            assertEquals(i < 3 ? 0 : legend.getChildAt(i - 3).getBottom(), item.getTop());
        }
        assertEquals(legend.getChildAt(0).getRight(), legend.getChildAt(1).getLeft());
        assertEquals(legend.getChildAt(1).getRight(), legend.getChildAt(2).getLeft());
        assertTrue(legend.getChildAt(1).getWidth() > legend.getChildAt(0).getWidth());
        assertEquals(legend.getChildAt(2).getRight(), legend.getMeasuredWidth());
        assertEquals(legend.getChildAt(6).getBottom(), legend.getMeasuredHeight());
    }

    @Test
    public void aCentredLegendShowsItsFirstRowsAndScrollsToTheRest() {
        SChartLegendView legend = legend(true, 3, 2, MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), "A", "B", "C", "D", "E", "F", "G");
        assertEquals(300, legend.getMeasuredWidth());
        assertEquals(legend.getChildAt(3).getBottom(), legend.getMeasuredHeight());
        assertTrue(legend.canScrollVertically(1));
    }

    @Test
    public void columnsWiderThanTheirShareSplitWhatTheNarrowOnesLeave() {
        String[] labels = {"A", "A label much wider than the other"};
        SChartLegendView natural = legend(true, 2, 1, UNSPECIFIED, UNSPECIFIED, labels);
        int narrow = natural.getChildAt(0).getWidth();
        int room = natural.getMeasuredWidth() - 10;
        SChartLegendView legend = legend(true, 2, 1, MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST), UNSPECIFIED, labels);
        assertEquals(narrow, legend.getChildAt(0).getWidth());
        assertEquals(room - narrow, legend.getChildAt(1).getWidth());
    }

    @Test
    public void besideAChartTheLegendIsAFifthOfTheScreenWideAtMost() {
        SChartLegendView legend = legend(false, 1, 1, UNSPECIFIED, UNSPECIFIED,
                "A label much wider than a fifth of the screen, which is all a legend beside its chart may take");
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 5, legend.getMeasuredWidth());
    }

    @Test
    public void aLegendWithoutItemsTakesNoRoom() {
        SChartLegendView legend = legend(true, 3, 2, UNSPECIFIED, UNSPECIFIED);
        assertEquals(0, legend.getMeasuredWidth());
        assertEquals(0, legend.getMeasuredHeight());
    }
}
