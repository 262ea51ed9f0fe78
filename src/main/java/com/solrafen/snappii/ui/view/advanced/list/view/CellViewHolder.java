/*
 * Base of every holder the adapter creates. The adapter sets the listener right after creating a
 * holder. On each bind it calls setValues, and for data cells it also calls setState and then
 * performCalculations. Subclasses report what the user does through the listener, and as an
 * SButtonListener a cell can pass on presses of its buttons.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SFormValue;

/**
 * A cell of a list: shows a row's values and tells its listener what the user did with it.
 */
public abstract class CellViewHolder extends RecyclerView.ViewHolder implements SButtonListener {

    public interface Listener {
        void onClick(CellViewHolder holder);

        void onCheckChanged(CellViewHolder holder, boolean checked);

        void onEditClick(CellViewHolder holder);

        void onDeleteClick(CellViewHolder holder);

        void onSButtonClicked(CellViewHolder holder, SFormValue rowValue, SView button);
    }

    /**
     * Gives each cell its background by position; the list view's provider alternates two theme
     * colours between even and odd positions.
     */
    protected final CellViewBackgroundProvider backgroundProvider;
    protected Listener listener;

    public CellViewHolder(CellViewBackgroundProvider backgroundProvider, View itemView) {
        super(itemView);
        this.backgroundProvider = backgroundProvider;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void setValues(SFormValue value, int position);

    /**
     * Runs the cell's formulas over the row's values.
     */
    public abstract void performCalculations(String defaultOrAll);

    public abstract void setState(CellViewState state, boolean isChecked, CellViewAdapter.EditPermissions editPermissions);
}
