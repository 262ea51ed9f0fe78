/*
 * Decides whether a list item may be edited or deleted. A user-wide update or delete permission
 * allows any item. Otherwise ownership counts, but only when owner changes are enabled and the
 * item's owner id matches this user.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.database.DatasourceItem;

public class ListEditPermissions implements CellViewAdapter.EditPermissions {

    private final boolean isUserHasUpdatePermission;
    private final boolean isUserHasDeletePermission;
    private final boolean isAllowChangeToOwner;
    private int userId = -1;

    public ListEditPermissions(boolean isUserHasUpdatePermission, boolean isUserHasDeletePermission, boolean isAllowChangeToOwner, int userId) {
        this.isUserHasUpdatePermission = isUserHasUpdatePermission;
        this.isUserHasDeletePermission = isUserHasDeletePermission;
        this.isAllowChangeToOwner = isAllowChangeToOwner;
        this.userId = userId;
    }

    public boolean isAllowItemEdit(DatasourceItem item) {
        // Example: with no update permission, owner change enabled and userId 42, an item owned by
        // "42" is editable and one owned by "7" is not.
        return item != null && (isUserHasUpdatePermission || isAllowChangeToOwner(item.getSnappiiUserId()));
    }

    public boolean isAllowItemDelete(DatasourceItem item) {
        return item != null && (isUserHasDeletePermission || isAllowChangeToOwner(item.getSnappiiUserId()));
    }

    private String getUserId() {
        return String.valueOf(userId);
    }

    protected boolean isAllowChangeToOwner(String ownerId) {
        // The owner id is compared as text against the number converted to a string. A null owner
        // id never matches.
        return isAllowChangeToOwner && (getUserId().equals(ownerId));
    }
}
