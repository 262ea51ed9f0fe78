package com.solrafen.snappii.ui.view.chart;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.ui.view.BaseSView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a chart control: a bar of its colour for each item, as high against the chart as the
 * item's value against the largest, and beside the bars the legend of the items.
 */
public class SChartView extends LinearLayout implements BaseSView<SValue> {
    private SValue value;

    public SChartView(Context context, ChartControl control) {
        super(context);
        // Example: values 2 and 8 give a max of 8. The first column splits 6 empty to 2 bar, a
        // quarter of the height, and the second bar fills it all.
        double max = 0;
        for (ChartControl.Item item : control.getItems()) {
            max = Math.max(max, item.getValue());
        }
        int gap = Utils.getPixelsFromDp(context, 4);
        LinearLayout bars = new LinearLayout(context);
        List<SChartLegendView.LegendItem> legendItems = new ArrayList<>();
        for (ChartControl.Item item : control.getItems()) {
            // A column of the chart's height: empty above the bar, the bar below, by their weights.
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            // The gap above the bar is weighted by how far the value falls short of the largest.
            column.addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0, (float) (max - item.getValue())));
            View bar = new View(context);
            bar.setBackgroundColor(item.getColor());
            column.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, 0, (float) item.getValue()));
            LayoutParams columnParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // There is no bottom margin, so all bars stand on one baseline; neighbours sit 8 dp
            // apart.
            columnParams.setMargins(gap, gap, gap, 0);
            bars.addView(column, columnParams);
            legendItems.add(new SChartLegendView.LegendItem(item.getColor(), item.getTitle()));
        }
        // Zero width with weight 1: the bars take whatever width the legend leaves.
        addView(bars, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        SChartLegendView legend = new SChartLegendView(context);
        legend.setLegendItems(legendItems);
        LayoutParams legendParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        legendParams.gravity = Gravity.CENTER_VERTICAL;
        addView(legend, legendParams);
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        // Only kept; the chart is drawn from the control's items, not from this value.
        this.value = value;
    }
}
