package com.solrafen.snappii.ui.view.advanced.list.presenter;

/**
 * The items a list shows, and which of them are checked.
 */
public interface CheckableDataProvider<T> {

    T getItem(int position);

    int getCount();

    /**
     * The position is the item's index, the same as for getItem.
     */
    boolean isItemChecked(int position);
}
