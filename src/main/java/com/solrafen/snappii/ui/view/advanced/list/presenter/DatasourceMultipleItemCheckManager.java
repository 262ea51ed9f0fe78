/*
 * Records checks as a set of row hash codes rather than rows, so a check survives a reload that
 * brings back an equal-hashing row.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Any number of rows checked.
 */
public class DatasourceMultipleItemCheckManager extends AbstractCheckManager<DatasourceItem> {
    /**
     * Rows with the same hashCode share one entry: checking two such rows leaves the count at 1,
     * and unchecking either unchecks both.
     */
    private final Set<Integer> checkedHashes = new HashSet<>();

    @Override
    public int getItemHashCode(DatasourceItem item) {
        return item.hashCode();
    }

    @Override
    public void setItemChecked(DatasourceItem item, boolean checked) {
        if (checked) {
            checkedHashes.add(getItemHashCode(item));
        } else {
            checkedHashes.remove(getItemHashCode(item));
        }
    }

    @Override
    public void setCheckedItems(Collection<DatasourceItem> items) {
        // Clearing first makes this a replacement, not a merge.
        checkedHashes.clear();
        addCheckedItems(items);
    }

    @Override
    public void setCheckedItemsHashes(Collection<Integer> hashes) {
        checkedHashes.clear();
        checkedHashes.addAll(hashes);
    }

    @Override
    public void addCheckedItems(Collection<DatasourceItem> items) {
        for (DatasourceItem item : items) {
            checkedHashes.add(getItemHashCode(item));
        }
    }

    @Override
    public boolean isItemChecked(DatasourceItem item) {
        return checkedHashes.contains(getItemHashCode(item));
    }

    @Override
    public int getItemCheckedCount() {
        // Counts distinct hashes, which can include rows not loaded in the list now.
        return checkedHashes.size();
    }

    @Override
    public void uncheckAllItems() {
        checkedHashes.clear();
    }
}
