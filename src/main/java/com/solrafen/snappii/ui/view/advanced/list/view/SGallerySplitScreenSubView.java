package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The gallery row of a split screen: cells side by side, scrolled sideways; with detail on
 * scroll, the cell the scroll stops at is selected.
 */
public class SGallerySplitScreenSubView extends SAdvancedListSubViewBase {

    public interface SelectItemListener {
        void itemSelected(int itemNumber);
    }

    private int itemWidth;

    public SGallerySplitScreenSubView(Context context, boolean selectOnScroll, SelectItemListener listener) {
        super(context, new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        if (selectOnScroll) {
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Nothing is selected until setItemWidth has set a width, so the division
                    // below never has a zero divisor.
                    if (newState == SCROLL_STATE_IDLE && itemWidth > 0) {
                        // Snaps to the nearest cell: with 100 px cells, an offset of 250 px
                        // selects cell 3 (2.5 rounds up) and 240 px selects cell 2.
                        listener.itemSelected(Math.round((float) computeHorizontalScrollOffset() / itemWidth));
                    }
                }
            });
        }
    }

    /**
     * The width of a cell, in the config's canvas units.
     */
    public void setItemWidth(int width) {
        // Stored in pixels because it divides the scroll offset, which is in pixels.
        itemWidth = ItemCellView.toPixels(getContext(), width);
    }
}
