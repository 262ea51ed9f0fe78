package com.solrafen.snappii.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings and counters, kept in its preferences.
 */
public class AppPrefs {
    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * How many times a form was submitted for free.
     */
    public int getFormSubmissionCount(String formId) {
        // One key per form, e.g. "submissions_f1"; 0 when nothing is stored.
        return prefs.getInt("submissions_" + formId, 0);
    }

    public void setFormSubmissionCount(String formId, int count) {
        // apply() writes in the background, but a read right after already sees the new count.
        prefs.edit().putInt("submissions_" + formId, count).apply();
    }
}
