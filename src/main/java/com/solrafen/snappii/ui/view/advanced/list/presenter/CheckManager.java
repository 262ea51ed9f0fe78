package com.solrafen.snappii.ui.view.advanced.list.presenter;

import java.util.Collection;

/**
 * Keeps which items of a list are checked, by their hashes, so a check outlives a reload.
 */
public interface CheckManager<T> {

    /**
     * Items with equal hashes share one check.
     */
    void setItemChecked(T item, boolean checked);

    /**
     * Checks these items instead of those checked before.
     */
    void setCheckedItems(Collection<T> items);

    void setCheckedItemsHashes(Collection<Integer> hashes);

    /**
     * Adds to the checks already kept. setCheckedItems replaces them instead.
     */
    void addCheckedItems(Collection<T> items);

    boolean isItemChecked(T item);

    int getItemCheckedCount();

    void uncheckAllItems();
}
