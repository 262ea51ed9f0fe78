/*
 * Subclasses create and position a CalendarView's children and supply the layout params used for
 * them; only measuring has a shared default.
 */
package com.solrafen.snappii.calendar;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places the children of a CalendarView; setup adds them.
 */
public abstract class LayoutManager {

    /**
     * Gives the calendar the sizes of the specs.
     */
    void onMeasure(CalendarView calendarView, int widthMeasureSpec, int heightMeasureSpec) {
        // Takes each spec's size whatever its mode, so the calendar claims all the space it is
        // offered.
        calendarView.setMeasuredSize(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    abstract void onLayout(CalendarView calendarView, boolean changed, int left, int top, int right, int bottom);

    abstract void setup(CalendarView calendarView);

    protected abstract ViewGroup.LayoutParams generateDefaultLayoutParams();

    public abstract ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs);

    protected abstract ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params);
}
