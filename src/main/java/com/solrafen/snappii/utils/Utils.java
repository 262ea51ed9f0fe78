package com.solrafen.snappii.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;

import java.util.UUID;

public class Utils {

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 2 for a tablet (smallest width 600dp or more), 1 for a phone.
     */
    public static int getDeviceType() {
        return SnappiiApplication.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /**
     * An id made once for this install and kept in its preferences.
     */
    public static String getDeviceId() {
        SharedPreferences prefs = SnappiiApplication.getContext().getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = guid();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The text for a key from the config's localisation table, or the given default when the
     * table has none.
     */
    public static String getLocalString(String key, String defaultValue) {
        Config config = SnappiiApplication.getConfig();
        String value = config == null ? null : config.getLocalString(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Whether the device has a connected network now.
     */
    public static boolean isConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) SnappiiApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
