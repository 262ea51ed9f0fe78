package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows loaded so far for a list, in order, with their checks; pages are added as they load.
 */
public class DataSourceDataProvider implements CheckableDataProvider<DatasourceItem> {
    private final List<DatasourceItem> items = new ArrayList<>();
    private CheckManager<DatasourceItem> checkManager;

    public void setCheckManager(CheckManager<DatasourceItem> checkManager) {
        this.checkManager = checkManager;
    }

    @Override
    public synchronized DatasourceItem getItem(int position) {
        // An out-of-range position gives null, not an exception.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public synchronized List<DatasourceItem> getItems() {
        // Returns a copy, so the caller can walk it while more pages are added.
        return new ArrayList<>(items);
    }

    @Override
    public synchronized int getCount() {
        return items.size();
    }

    @Override
    public boolean isItemChecked(int position) {
        // False when no check manager is set or the position is past the end.
        DatasourceItem item = getItem(position);
        return item != null && checkManager != null && checkManager.isItemChecked(item);
    }

    public synchronized void addItems(List<DatasourceItem> newItems) {
        // Appends after the rows already loaded, in the order given.
        items.addAll(newItems);
    }

    public synchronized void remove(DatasourceItem item) {
        // Removes only the first equal row.
        items.remove(item);
    }

    public synchronized void clear() {
        // Drops the rows only. Checks stay in the check manager, kept by hash.
        items.clear();
    }

    /**
     * Lets go of the check manager, the provider's one listener.
     */
    public void unregisterAll() {
        // Rows stay. After this, no row reads as checked.
        checkManager = null;
    }
}
