package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows in a recycler view laid out by the layout manager given; tells its listener when the last
 * row in view changes, and shows the empty view while it has no rows.
 */
public class SAdvancedListSubViewBase extends RecyclerView implements IAdvancedListSubView {
    private View emptyView;
    private OnScrollChangedListener scrollChangedListener;
    /**
     * Starts at -1, so the first scroll pass reports with -1 as the old value, unless nothing is
     * in view.
     */
    private int lastVisible = -1;

    /**
     * Plain item changes are not watched, since they never change the row count.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public SAdvancedListSubViewBase(Context context, LinearLayoutManager layoutManager) {
        super(context);
        setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int last = layoutManager.findLastVisibleItemPosition();
                if (last != lastVisible) {
                    // Captured before the post, because the lambda runs later and lastVisible may
                    // have moved on by then.
                    int old = lastVisible;
                    lastVisible = last;
                    // Told after the scroll pass, as the listener may change the rows.
                    post(() -> {
                        if (scrollChangedListener != null) {
                            scrollChangedListener.onScrollChanged(old, last);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves with the adapter, so an old adapter's changes no longer toggle the
        // empty view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        adapter.registerAdapterDataObserver(emptyObserver);
    }

    @Override
    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) {
            // the one replaced (a range picker's list has none) no longer shows
            this.emptyView.setVisibility(GONE);
        }
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    /**
     * Having no adapter counts as having no rows, so the empty view shows.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(getAdapter() == null || getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    public int getFirstVisiblePosition() {
        // Relies on a LinearLayoutManager, which is what the constructor takes.
        return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    }
}
