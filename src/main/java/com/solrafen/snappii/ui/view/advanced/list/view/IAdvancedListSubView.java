package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The part of a list view that shows its rows.
 */
public interface IAdvancedListSubView {

    interface OnScrollChangedListener {
        /**
         * Both are positions of the last row in view, before and after the scroll.
         */
        void onScrollChanged(int oldLastVisible, int newLastVisible);
    }

    void setAdapter(RecyclerView.Adapter adapter);

    /**
     * The view shown instead of the rows when there are none; null for none.
     */
    void setEmptyView(View emptyView);

    void setOnScrollChangedListener(OnScrollChangedListener listener);
}
