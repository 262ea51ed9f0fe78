package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows one under another.
 */
public class SVerticalListSubView extends RecyclerView implements IAdvancedListSubView {

    public SVerticalListSubView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
