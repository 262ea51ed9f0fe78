/*
 * Fetches the app's info from the server, using the command, requestor, JSON mapping and storage
 * key that each subclass supplies, and keeps every fetched copy in the "app_info" preferences
 * under that key. getAppInfo asks the server first. On a network failure it falls back to the kept
 * copy, and it fails only when no copy was ever kept.
 */
package com.solrafen.snappii.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAppInfoCommand;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;

/**
 * Loads what the server tells about the app and keeps it under the app's key, so the kept info
 * serves when the server can't be reached.
 */
public abstract class AbstractAppInfoLoader<T extends AppInfo> {

    public abstract GetAppInfoCommand createAppInfoCommand();

    public abstract void loadAppInfo() throws SnappiiApiException;

    protected abstract String getAppKey();

    protected abstract NewSnappiiRequestor getRequestor();

    protected abstract T fromJson(String json);

    protected abstract String toJson(T appInfo);

    public T getAppInfo() throws SnappiiApiException {
        SharedPreferences kept = SnappiiApplication.getContext().getSharedPreferences("app_info", Context.MODE_PRIVATE);
        try {
            // The copy is stored only after fromJson returns, and it is stored as toJson's output
            // rather than the raw response text.
            T appInfo = fromJson(getRequestor().execute(createAppInfoCommand()));
            kept.edit().putString(getAppKey(), toJson(appInfo)).apply();
            return appInfo;
        } catch (NetworkException e) {
            // A NetworkException skips the save above, so the copy kept from the last successful
            // fetch is the one read here.
            String json = kept.getString(getAppKey(), null);
            if (json == null) {
                // This is reached only on a network failure with nothing kept; other exceptions
                // from the request or parsing are not caught here.
                throw new SnappiiApiException(e.getMessage(), 0, 0);
            }
            return fromJson(json);
        }
    }
}
