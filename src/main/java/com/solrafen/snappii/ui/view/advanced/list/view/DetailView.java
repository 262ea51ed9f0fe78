/*
 * Shows one row's detail screen in one of two ways. Until attach is called there is no pane, so
 * show pushes the detail control as a new form that carries the row. After attach, show rebuilds
 * the detail's first-page controls inside the pane's content, gives each built view the value its
 * control makes from the row, and keeps the views so activity results can reach them. The last
 * item shown is the saved state, and loadState shows it again with the control's own detail
 * screen.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValueFactory;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row's detail: the detail screen of the list's control (or the one a favorite names) filled
 * with the row's values, opened over the list; once attached to a parent, shown in it instead.
 */
public class DetailView {
    private final AdvancedControl control;
    private LinearLayout pane;
    private ProgressBar progressBar;
    private FrameLayout content;
    /**
     * Holds the views built for the shown item; the list is cleared on each in-pane show and
     * searched when activity results arrive.
     */
    private final List<SView> views = new ArrayList<>();
    /**
     * This is set before the pane check, so getState returns the item whether it was shown in the
     * pane or as a pushed form.
     */
    private DatasourceItem shownItem;

    public DetailView(AdvancedControl control) {
        this.control = control;
    }

    public void attach(ViewGroup parent) {
        pane = new LinearLayout(parent.getContext());
        pane.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(parent.getContext());
        // The bar stays hidden until showLoading and sits above the content in the vertical pane.
        progressBar.setVisibility(View.GONE);
        pane.addView(progressBar);
        content = new FrameLayout(parent.getContext());
        pane.addView(content);
        parent.addView(pane, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showLoading() {
        // Before attach there is no bar, so the loading calls do nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the item, loaded for the list's row relatedItem.
     */
    public void show(DatasourceItem item, DatasourceItem relatedItem) {
        // A favorite tied to the list row may name its own detail screen; a null or empty id falls
        // back to the control's detail screen.
        String favoriteDetailId = FavoritesUtils.getDetailViewId(relatedItem);
        show(item, StringUtils.isEmpty(favoriteDetailId) ? control.getDetailViewControlId() : favoriteDetailId);
    }

    public void show(DatasourceItem item, String detailViewControlId) {
        // A null or unknown id gives no detail control, and then nothing is shown and the previous
        // item is kept as the state.
        Control detail = detailViewControlId == null ? null : SnappiiApplication.getConfig().getControlById(detailViewControlId);
        if (item == null || detail == null) {
            return;
        }
        shownItem = item;
        if (pane == null) {
            SFormValue value = new SFormValue(detailViewControlId);
            value.setDatasourceItem(item);
            SnappiiApplication.getFormManager().pushForm(value);
            return;
        }
        pane.setVisibility(View.VISIBLE);
        // Views from the previous item are removed and forgotten before the new ones are built.
        content.removeAllViews();
        views.clear();
        // Only the first page of the detail control is built.
        List<Control> controls = detail.getPages().get(0).getControls();
        // Each built view calls back with its control id, so the controls are indexed by id to
        // find the one whose value the view should get.
        Map<String, Control> byId = new HashMap<>();
        for (Control cellControl : controls) {
            byId.put(cellControl.getControlId(), cellControl);
        }
        SnappiiApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(controls, content.getContext(), content, true,
                new SViewFactory(content.getContext(), NewSnappiiRequestor.getSharedInstance()), view -> {
                    view.setValue(SValueFactory.createControlValue(byId.get(view.getControlId()), item));
                    views.add(view);
                });
    }

    public void setActivityResults(List<SBundle> results) {
        for (SView view : views) {
            // Each result goes to every view that waits for results and whose control id matches;
            // what onActivityResult returns is ignored.
            for (SBundle result : results) {
                if (view instanceof WaitActivityResult && view.getControlId().equals(result.getControlId())) {
                    ((WaitActivityResult) view).onActivityResult(result);
                }
            }
        }
    }

    public void hideView() {
        if (pane != null) {
            pane.setVisibility(View.GONE);
        }
    }

    public Serializable getState() {
        return shownItem;
    }

    public void loadState(Serializable state) {
        if (state instanceof DatasourceItem) {
            show((DatasourceItem) state, control.getDetailViewControlId());
        }
    }
}
