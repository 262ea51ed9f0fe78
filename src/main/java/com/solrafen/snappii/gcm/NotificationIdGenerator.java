package com.solrafen.snappii.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ids for notifications that must not replace each other, kept across runs; they start above the
 * fixed ids of the service and offline submit notifications.
 */
public class NotificationIdGenerator {

    public static synchronized int nextID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // The first id is 1001; apply updates the in-memory preferences at once, so the next call
        // sees it.
        int id = prefs.getInt("lastId", 1000) + 1;
        prefs.edit().putInt("lastId", id).apply();
        return id;
    }
}
