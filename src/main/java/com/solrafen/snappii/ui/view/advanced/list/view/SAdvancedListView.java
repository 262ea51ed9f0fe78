/*
 * Plain list variant that places a vertical list sub view in the parent. It fills the parent, or
 * wraps its content height when needAdjustHeight() reports true.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrafen.snappii.values.SValue;

public class SAdvancedListView<SVALUE extends SValue> extends SBaseListView<SVALUE> {

    protected SVerticalListSubView subView;

    public SAdvancedListView(Context context) {
        super(context);
    }

    @Override
    protected void inflateSubView(LayoutInflater layoutInflater, ViewGroup parent) {
        subView = new SVerticalListSubView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Wrap-content height lets the list size itself to its rows instead of filling the parent.
        if (needAdjustHeight()) {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        parent.addView(subView, layoutParams);
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return this.subView;
    }
}
