package com.solrafen.snappii.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;

import java.util.UUID;

public class Utils {

    public static String guid() {
        // A random 36-character UUID string.
        return UUID.randomUUID().toString();
    }

    /**
     * 2 for a tablet (smallest width 600dp or more), 1 for a phone.
     */
    public static int getDeviceType() {
        // smallestScreenWidthDp does not change with rotation, so the type stays the same when the
        // device is turned.
        return SnappiiApplication.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /**
     * An id made once for this install and kept in its preferences.
     */
    public static String getDeviceId() {
        SharedPreferences prefs = SnappiiApplication.getContext().getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        // Made on first use. apply() writes in the background, but later reads see the new id at
        // once. Clearing the app's data gives a new id.
        if (deviceId == null) {
            deviceId = guid();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) SnappiiApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return network != null && network.isConnected();
    }

    public static int getPixelsFromDp(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 10dp at density 2.75 gives 27.5, so 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token names the window whose keyboard is hidden. Flags 0 hide it
        // however it was shown.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The text for a key from the config's localisation table, else the string resource; either
     * is formatted with the arguments.
     */
    public static String getLocalString(Context context, String key, int resId, Object... args) {
        String value = getLocalString(key, null);
        // The table's text goes through String.format, so a literal "%" in it must be written
        // "%%".
        return value != null ? String.format(value, args) : context.getString(resId, args);
    }

    /**
     * The text for a key from the config's localisation table, else the key itself.
     */
    public static String getLocalString(String key) {
        // A key with no text shows as the key itself.
        return getLocalString(key, key);
    }

    /**
     * The text for a key from the config's localisation table, or the given default when the
     * table has none.
     */
    public static String getLocalString(String key, String defaultValue) {
        Config config = SnappiiApplication.getConfig();
        // Before the config is loaded, every lookup gives the default.
        String value = config == null ? null : config.getLocalString(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Writes the device's details in place of the tags "<device.id>" and "<device.type>".
     */
    public static String replaceDeviceTags(String text) {
        // Every occurrence of each tag is replaced. getDeviceId runs even when the text has
        // neither tag.
        return text.replace("<device.id>", getDeviceId()).replace("<device.type>", String.valueOf(getDeviceType()));
    }

    /**
     * Runs the task now when on the main thread, else posts it there.
     */
    public static void callOnUIThread(Runnable task) {
        // On the main thread the task runs before this returns. From any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * The formatted price of the product's first subscription offer; "" without a product.
     */
    public static String getPriceFromProductDetails(ProductDetails details) {
        if (details == null) {
            return "";
        }
        // Only the first offer's first pricing phase is read, so a later phase's price is never
        // shown.
        return details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
    }
}
