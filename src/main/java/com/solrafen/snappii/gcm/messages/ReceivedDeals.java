/*
 * Stores the list as one Gson JSON array under "deals" in private preferences. Each change reads
 * the whole list, edits it and writes it back. The synchronized static methods share the class
 * lock, so add and markRead can't interleave their read-modify-write cycles.
 */
package com.solrafen.snappii.gcm.messages;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The deals (common pushes) this install received, newest first, kept in its preferences.
 */
public class ReceivedDeals {

    public static class Deal {
        public String id;
        public String message;
        public String url;
        public boolean read;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("deals", Context.MODE_PRIVATE);
    }

    public static synchronized List<Deal> list(Context context) {
        return new Gson().fromJson(prefs(context).getString("deals", "[]"), new TypeToken<ArrayList<Deal>>() {
        }.getType());
    }

    private static void save(Context context, List<Deal> deals) {
        // commit writes synchronously on the calling thread; its result is not checked.
        prefs(context).edit().putString("deals", new Gson().toJson(deals)).commit();
    }

    static synchronized void add(Context context, String id, String message, String url) {
        Deal deal = new Deal();
        deal.id = id;
        deal.message = message;
        deal.url = url;
        List<Deal> deals = list(context);
        // Inserting at index 0 keeps the newest first; a repeated id is added again, not merged.
        deals.add(0, deal);
        save(context, deals);
    }

    public static synchronized void markRead(Context context, String id) {
        List<Deal> deals = list(context);
        for (Deal deal : deals) {
            // |= never un-reads a deal; every deal with the matching id is marked, and a deal with
            // a null id never is.
            deal.read |= deal.id != null && deal.id.equals(id);
        }
        save(context, deals);
    }
}
