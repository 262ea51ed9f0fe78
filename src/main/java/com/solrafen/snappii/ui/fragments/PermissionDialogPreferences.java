/*
 * Records in a private preferences file, "pref_permission", whether the contacts and the
 * notifications permission dialogs have been shown. Both flags read false until they are set.
 */
package com.solrafen.snappii.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.SnappiiApplication;

public class PermissionDialogPreferences {

    /**
     * Looks up the file through the application context on every call, so each instance method
     * works without holding any state.
     */
    public static SharedPreferences getSharedPreferences() {
        Context ctx = SnappiiApplication.getContext();
        return ctx.getSharedPreferences("pref_permission", Context.MODE_PRIVATE);
    }

    public void setPermissionContactsDialogShown(boolean value) {
        // apply() writes to disk in the background, while a read made right after it already sees
        // the new value.
        getSharedPreferences().edit().putBoolean("permission_contacts", value).apply();
    }

    public boolean getPermissionContactsDialogShown() {
        return getSharedPreferences().getBoolean("permission_contacts", false);
    }

    public void setPermissionNotificationsDialogShown(boolean value) {
        getSharedPreferences().edit().putBoolean("permission_notifications", value).apply();
    }

    public boolean getPermissionNotificationsDialogShown() {
        return getSharedPreferences().getBoolean("permission_notifications", false);
    }
}
