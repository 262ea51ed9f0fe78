package com.solrafen.snappii.ui.view.advanced.list.presenter;

import java.util.List;

/**
 * The items a list shows, and which of them are checked.
 */
public interface CheckableDataProvider<T> {

    T getItem(int position);

    List<T> getItems();

    int getCount();

    boolean isItemChecked(int position);
}
