/*
 * Stacks at most two children vertically. The child with id form_view becomes the main view, the
 * first other child becomes the additional view, and any further child is rejected. Measuring adds
 * up both children's heights with margins plus padding. Layout places the additional view either
 * above the main view or against the bottom padding edge, depending on the position type.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oreilly_build.oreilly_build.R;

public class FormViewLayout extends ViewGroup {

    /**
     * Only 1 means bottom; any other value puts the additional view on top.
     */
    private int positionType = 0; // 0-top, 1-Bottom

    private View mainView = null;
    private View additionalView = null;

    public FormViewLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdditionalViewPosition(int positionType) {
        this.positionType = positionType;
    }

    @Override
    public void addView(final View child, final int index, final LayoutParams params) {
        // A second child with id form_view is taken as the additional view if that slot is still
        // free.
        if (mainView == null && R.id.form_view == child.getId()) {
            mainView = child;
        } else if (additionalView == null) {
            additionalView = child;
        } else {
            // The exception is thrown before super.addView, so the rejected child is never
            // attached.
            throw new IllegalArgumentException("Child view must be FormView or View");
        }

        super.addView(child, index, params);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        int top = getPaddingTop();
        if (additionalView != null) {
            int height = additionalView.getMeasuredHeight();
            int additionalTop;
            // Top is not advanced in this case, so the main view still starts at the top padding
            // and can sit under the additional view. Example: b-t=800, paddingBottom=10,
            // height=100 gives additionalTop=690.
            if (1 == positionType) {
                additionalTop = b - t - getPaddingBottom() - height;
            } else {
                additionalTop = top;
                top += height;
            }
            layoutView(additionalView, left, additionalTop, additionalView.getMeasuredWidth(), height);
        }
        if (mainView != null) {
            layoutView(mainView, left, top, mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        final int paddingX = getPaddingLeft() + getPaddingRight();
        final int paddingY = getPaddingBottom() + getPaddingTop();
        int height = 0;
        if (additionalView != null) {
            // The main view is measured after this one with the height already used, so it is
            // limited to what is left.
            measureChildWithMargins(additionalView, widthMeasureSpec, paddingX, heightMeasureSpec, height + paddingY);
            height += getMeasuredHeightWithMargins(additionalView);
        }
        if (mainView != null) {
            measureChildWithMargins(mainView, widthMeasureSpec, paddingX, heightMeasureSpec, height + paddingY);
            height += getMeasuredHeightWithMargins(mainView);
        }
        // The width comes straight from the spec size whatever its mode. Example: padding 8+8,
        // additional 50, main 300 with no margins gives a height of 366.
        setMeasuredDimension(width, height + paddingY);
    }

    @Override
    public MarginLayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected MarginLayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private int getMeasuredHeightWithMargins(final View child) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private void layoutView(final View view, final int left, final int top, final int width, final int height) {
        final MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        int vl = left + lp.leftMargin;
        int ht = top + lp.topMargin;
        // Children are placed at their measured size. The right and bottom margins affect only
        // measuring, not placement.
        view.layout(vl, ht, vl + width, ht + height);
    }
}
