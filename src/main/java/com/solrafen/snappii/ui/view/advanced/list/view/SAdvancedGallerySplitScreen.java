/*
 * Gallery shown with a detail view in one vertical scroll. The gallery strip sits inside the
 * swipe-refresh wrapper from the base class, and the detail view is attached to the same column.
 * Item selection from the strip is forwarded to the presenter. Saved state and activity results
 * belong only to the detail view. When the last item is removed, the detail view and its loading
 * indicator are hidden.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.ui.view.SBundle;

import java.io.Serializable;
import java.util.Collections;

import timber.log.Timber;

public final class SAdvancedGallerySplitScreen
        extends SAdvancedRefreshableGallery
        implements SGallerySplitScreenSubView.SelectItemListener {

    private SGallerySplitScreenSubView subView;

    public SAdvancedGallerySplitScreen(Context context) {
        super(context);
    }

    @Override
    protected void inflateSubView(LayoutInflater layoutInflater, ViewGroup parent) {
        AdvancedGalleryControl control = (AdvancedGalleryControl) getAdvancedControl();
        // This view is passed as the SelectItemListener, so selections from the strip arrive in
        // itemSelected.
        subView = new SGallerySplitScreenSubView(getContext(), control.isShowDetailOnScroll(), this);
        subView.setItemWidth(control.getCellViewWidth());

        SSubViewRefreshDecorator refreshableWrapper = getSubViewWrapper(subView);

        NestedScrollView scrollView = new NestedScrollView(parent.getContext());
        // Children of the scroll view cannot take focus.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(refreshableWrapper, layoutParams);
        FrameLayout.LayoutParams scrollViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(linearLayout, scrollViewLayoutParams);
        parent.addView(scrollView, scrollViewLayoutParams);
        // The detail view attaches to the same vertical column as the gallery, so both scroll
        // together.
        getDetailView().attach(linearLayout);
    }

    @Override
    public boolean onActivityResult(SBundle result) {
        // The result goes to the detail view before the base class handles it.
        getDetailView().setActivityResults(Collections.singletonList(result));
        return super.onActivityResult(result);
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return subView;
    }


    public void onItemRemoved(int position) {
        // When the adapter reports no items, the detail view and its loading indicator are hidden
        // before the base removal runs.
        if (getAdapter().getItemCount() <= 0) {
            getDetailView().hideView();
            getDetailView().hideLoading();
        }
        super.onItemRemoved(position);
    }

    @Override
    public Serializable getState() {
        // Only the detail view's state is saved and restored.
        return getDetailView().getState();
    }

    @Override
    public void loadState(Serializable state) {
        getDetailView().loadState(state);
    }

    @Override
    public void itemSelected(int itemNumber) {
        final int itemCount = getAdapter().getItemCount();
        // An index at or beyond the count is logged and not forwarded. For example, 5 of 5 logs
        // "Request to scroll 5 of 5 element".
        if (itemNumber < itemCount) {
            getPresenter().onItemClick(itemNumber);
        } else {
            String errorMessage = String.format("Scroll error. Request to scroll %d of %d element", itemNumber, itemCount);
            Timber.e(errorMessage);
        }
    }

}
