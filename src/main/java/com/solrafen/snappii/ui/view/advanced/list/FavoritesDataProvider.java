package com.solrafen.snappii.ui.view.advanced.list;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.utils.FavoritesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The favorites of the Favorites tab, with the rows the favorites kept by reference stand for.
 */
public class FavoritesDataProvider extends DataSourceDataProvider {
    private final Map<String, DatasourceItem> referencedItems = new HashMap<>();

    /**
     * Keeps the rows, by FavoritesUtils.referenceKey.
     */
    public void setReferencedItems(Map<String, DatasourceItem> items) {
        // Adds rows and overwrites equal keys. Earlier rows stay, and clear() in the base class
        // does not remove them.
        referencedItems.putAll(items);
    }

    public DatasourceItem getReferencedItem(DatasourceItem favorite) {
        // Null when the favorite's key was never stored, or was stored with a null row.
        return referencedItems.get(FavoritesUtils.getReferenceKey(favorite));
    }

    public boolean isContainsItem(DatasourceItem favorite) {
        // True also for a key stored with a null row, where getReferencedItem gives null.
        return referencedItems.containsKey(FavoritesUtils.getReferenceKey(favorite));
    }
}
