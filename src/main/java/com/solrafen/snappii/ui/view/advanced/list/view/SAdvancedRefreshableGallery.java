/*
 * Base for galleries with pull-to-refresh. Opening the swipe wrapper disables further swipes,
 * marks the refresh as swipe-started and calls refresh(). Loaded data closes the wrapper, and
 * onClose enables swipes again and clears the mark. Swipes are refused unless the list is at its
 * first item.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.values.SValue;

public abstract class SAdvancedRefreshableGallery extends SBaseListView<SValue> implements SwipeLayout.SwipeListener, SwipeLayout.SwipeDenier {

    private boolean refreshingFromSwipe = false;
    private SSubViewRefreshDecorator subViewWrapper;

    public SAdvancedRefreshableGallery(Context context) {
        super(context);
        // One wrapper is inflated per view. getSubViewWrapper reuses it, placing the given sub
        // view inside at full size.
        this.subViewWrapper = (SSubViewRefreshDecorator) LayoutInflater.from(context).inflate(R.layout.gallery_swipe_layout, null);
        subViewWrapper.addSwipeListener(this);
        subViewWrapper.addSwipeDenier(this);
    }

    protected SSubViewRefreshDecorator getSubViewWrapper(SAdvancedListSubViewBase subView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        subViewWrapper.setSubView(subView, layoutParams);
        return subViewWrapper;
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Closing the wrapper ends the pull state once new data has arrived.
        subViewWrapper.close();
    }

    @Override
    public void showLoading() {
        // The progress bar is shown only for refreshes not started by a swipe.
        setProgressBarVisibility(!refreshingFromSwipe);
        super.showLoading();
    }


    @Override
    public void onOpen(SwipeLayout swipeLayout) {
        // Swipes are disabled while the refresh runs, so a second pull cannot start another
        // refresh.
        swipeLayout.setSwipeEnabled(false);
        refreshingFromSwipe = true;
        refresh();
    }

    @Override
    public void onClose(SwipeLayout swipeLayout) {
        swipeLayout.setSwipeEnabled(true);
        refreshingFromSwipe = false;
    }

    @Override public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) { }
    @Override public void onStartOpen(SwipeLayout swipeLayout) { }
    @Override public void onStartClose(SwipeLayout swipeLayout) { }
    @Override public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) { }

    @Override
    public boolean shouldDenySwipe(MotionEvent motionEvent) {
        // A swipe is allowed only while the first visible position is 0.
        return subViewWrapper.getFirstVisiblePosition() > 0;
    }
}
