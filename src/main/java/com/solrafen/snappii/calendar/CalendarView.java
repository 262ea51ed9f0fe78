/*
 * Delegates measuring and layout to a LayoutManager. setLayoutManager lets the manager set the
 * view up and then requests a layout, and onMeasure and onLayout forward to it. A manager must be
 * set before the first measure pass.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A view group whose children its layout manager adds, measures and places.
 */
public class CalendarView extends ViewGroup {

    private LayoutManager layoutManager;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.setup(this);
        requestLayout();
    }

    /**
     * Gives the manager access to setMeasuredDimension, which is protected in View and so not
     * callable from the manager.
     */
    void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layoutManager.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutManager.onLayout(this, changed, l, t, r, b);
    }
}
