package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.values.STableSelectionValue;

/**
 * A list whose checked rows are the value of a table selection.
 */
public interface TableSelectionPresenter extends AdvancedListPresenter {

    /**
     * Sets which rows are checked from the value.
     */
    void setValue(STableSelectionValue value);

    /**
     * SBaseListView reports this as its value instead of its own field.
     */
    STableSelectionValue getValue();
}
