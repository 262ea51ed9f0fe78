package com.solrafen.snappii.ui.view.advanced.list.presenter;

import java.util.Collection;
import java.util.Iterator;

/**
 * Handles check/uncheck actions for a single checked item.
 * Only the hash code of the checked item is stored.
 */
public abstract class SingleItemsCheckManager<T> extends AbstractCheckManager<T> {
    /**
     * Holds at most one hash; null means nothing is checked.
     */
    private Integer checkedItemHashCode;

    public SingleItemsCheckManager() {
    }

    @Override
    public void setItemChecked(T item, boolean isChecked) {
        // Unchecking a different item than the checked one also clears the selection, through the
        // else branch.
        if (isItemChecked(item) && !isChecked) {
            checkedItemHashCode = null;
        } else {
            checkedItemHashCode = isChecked ? getItemHashCode(item) : null;
        }
    }

    @Override
    public void setCheckedItems(Collection<T> items) {
        if (items != null) {
            Iterator<T> iterator = items.iterator();
            // Only the first element is used; an empty collection leaves the current check
            // unchanged.
            if (iterator.hasNext()) {
                setItemChecked(iterator.next(), true);
            }
        } else {
            // A null collection clears the check.
            setItemChecked(null, false);
        }
    }

    @Override
    public void setCheckedItemsHashes(Collection<Integer> hashes) {
        if (hashes != null) {
            Iterator<Integer> iterator = hashes.iterator();
            // Only the first hash is used; unlike above, an empty collection clears the check, as
            // the hashes are the whole selection value.
            checkedItemHashCode = iterator.hasNext() ? iterator.next() : null;
        } else {
            checkedItemHashCode = null;
        }
    }

    @Override
    public void addCheckedItems(Collection<T> checkedItems) {
        setCheckedItems(checkedItems);
    }

    @Override
    public boolean isItemChecked(T item) {
        // Two items with equal hash codes are both reported as checked.
        return checkedItemHashCode != null &&
                getItemHashCode(item) == checkedItemHashCode;
    }

    @Override
    public int getItemCheckedCount() {
        return checkedItemHashCode != null ? 1 : 0;
    }

    @Override
    public void uncheckAllItems() {
        checkedItemHashCode = null;
    }
}
