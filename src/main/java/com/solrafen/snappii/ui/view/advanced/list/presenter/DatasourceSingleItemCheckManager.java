/*
 * Supplies DatasourceItem.hashCode as the key the inherited single-check logic uses to track the
 * checked row.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * One row checked at most.
 */
public class DatasourceSingleItemCheckManager extends SingleItemsCheckManager<DatasourceItem> {

    @Override
    public int getItemHashCode(DatasourceItem item) {
        return item.hashCode();
    }
}
