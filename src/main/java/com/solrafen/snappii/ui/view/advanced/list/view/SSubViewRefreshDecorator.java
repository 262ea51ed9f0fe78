package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The swipe layout around a gallery's sub view: pulling the gallery down shows the refresh
 * indicator under it (the layout's first child).
 */
public class SSubViewRefreshDecorator extends SwipeLayout {
    private SAdvancedListSubViewBase subView;

    public SSubViewRefreshDecorator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSubView(SAdvancedListSubViewBase subView, FrameLayout.LayoutParams layoutParams) {
        // Only one sub view is kept as a child. It is added last, so it becomes the surface the
        // swipe layout pulls.
        if (this.subView != null) {
            removeView(this.subView);
        }
        this.subView = subView;
        addView(subView, layoutParams);
    }

    public int getFirstVisiblePosition() {
        // Call only after setSubView.
        return subView.getFirstVisiblePosition();
    }
}
