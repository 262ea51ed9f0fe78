/*
 * Lays the list's rows out one under another by handing its base a vertical LinearLayoutManager.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Rows one under another.
 */
public class SVerticalListSubView extends SAdvancedListSubViewBase {

    public SVerticalListSubView(Context context) {
        super(context, new LinearLayoutManager(context));
    }
}
