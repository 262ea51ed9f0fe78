package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;

/**
 * A gallery: the rows' cells in a grid, as many a line as the cell width lets (two without one);
 * pulled down it refreshes when its control allows.
 */
public class SAdvancedGallery extends SAdvancedRefreshableGallery {
    private SAdvancedListSubViewBase subView;

    public SAdvancedGallery(Context context) {
        super(context);
    }

    @Override
    protected void inflateSubView(LayoutInflater layoutInflater, ViewGroup parent) {
        AdvancedGalleryControl control = (AdvancedGalleryControl) getAdvancedControl();
        int cellWidth = control.getCellViewWidth();
        // Columns are the whole cells that fit across the canvas, at least one. A 320-wide canvas
        // with 100-wide cells gives 3; a cell wider than the canvas gives 1.
        int columns = cellWidth > 0 ? Math.max(1, (int) (SnappiiApplication.getConfig().getCanvasSettings().getWidth() / cellWidth)) : 2;
        // GridLayoutManager is a LinearLayoutManager, which the sub view's constructor requires.
        subView = new SAdvancedListSubViewBase(getContext(), new GridLayoutManager(getContext(), columns));
        SSubViewRefreshDecorator wrapper = getSubViewWrapper(subView);
        wrapper.setSwipeEnabled(control.isPullToRefresh());
        parent.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return subView;
    }
}
