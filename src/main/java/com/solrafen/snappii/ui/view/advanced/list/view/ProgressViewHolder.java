/*
 * Holder for a loading row. It only sets the row background for its position. Calculations and
 * state changes do nothing, and button clicks are never consumed.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SFormValue;

public class ProgressViewHolder extends CellViewHolder {

    public ProgressViewHolder(CellViewBackgroundProvider backgroundProvider, View itemView) {
        super(backgroundProvider, itemView);
    }

    @Override
    public void setValues(SFormValue value, int position) {
        Drawable background = backgroundProvider.getBackground(position);
        itemView.setBackground(background);
    }

    @Override
    public boolean onSButtonClick(SView sView) {
        // Returning false reports the click as not handled.
        return false;
    }

    @Override
    public void performCalculations(String defaultOrAll) {
        // do nothing
    }

    @Override
    public void setState(CellViewState state, boolean isChecked, CellViewAdapter.EditPermissions editPermissions) {
        // do nothing
    }

}
