/*
 * Each control's history is one preference string under its control id, with entries joined by
 * newlines. getHistory splits it back and drops empty pieces. addToHistory puts the new entry
 * first, removes its earlier copy and keeps at most MAX_ENTRIES.
 */
package com.solrafen.snappii.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.interfaces.HasInputHistory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What was entered in each input before, newest first, kept in the app's preferences.
 */
public class InputHistoryManager {

    private static final int MAX_ENTRIES = 20;

    private static SharedPreferences prefs() {
        return SnappiiApplication.getContext().getSharedPreferences("input_history", Context.MODE_PRIVATE);
    }

    private static List<String> getHistory(String controlId) {
        List<String> history = new ArrayList<>();
        String stored = prefs().getString(controlId, "");
        // An absent key gives "", which splits into one empty piece and so into an empty list.
        for (String entry : stored.split("\n")) {
            if (!entry.isEmpty()) {
                history.add(entry);
            }
        }
        return history;
    }

    public static void setInputHistory(String controlId, HasInputHistory input) {
        input.setHistory(getHistory(controlId));
    }

    public static void addToHistory(String controlId, String value) {
        Set<String> history = new LinkedHashSet<>();
        // Newlines become spaces so that one entry cannot split into two when read.
        history.add(value.replace('\n', ' '));
        // The LinkedHashSet keeps insertion order and ignores repeats, so an older copy drops out;
        // e.g. [b, a] plus a gives [a, b].
        history.addAll(getHistory(controlId));
        // With 21 distinct entries, the oldest is cut, leaving 20.
        List<String> kept = new ArrayList<>(history).subList(0, Math.min(history.size(), MAX_ENTRIES));
        prefs().edit().putString(controlId, String.join("\n", kept)).apply();
    }
}
