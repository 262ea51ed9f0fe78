package com.solrafen.snappii.application.live;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.UserCredentialsProvider;
import com.solrafen.snappii.config.UserLoginInfo;

/**
 * The user of a live app, kept in the app's preferences so it stays signed in across restarts;
 * nobody until a user signs in.
 */
class LiveAppCredentialsProvider implements UserCredentialsProvider {
    private UserLoginInfo userInfo;

    private static SharedPreferences prefs() {
        return SnappiiApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public synchronized UserLoginInfo getUserInfo() {
        // Read from the preferences once, then kept in memory. Nothing stored means nobody is
        // signed in.
        if (userInfo == null) {
            String stored = prefs().getString("user", null);
            userInfo = stored != null ? new Gson().fromJson(stored, UserLoginInfo.class) : UserLoginInfo.EMPTY_USER;
        }
        return userInfo;
    }

    @Override
    public synchronized void setUserInfo(@NonNull UserLoginInfo userInfo) {
        this.userInfo = userInfo;
        // Memory is updated before the write, which apply does in the background. EMPTY_USER is
        // stored too; after a restart it comes back as a new object, so users must be compared
        // with equals, as changeUser does.
        prefs().edit().putString("user", new Gson().toJson(userInfo)).apply();
    }
}
