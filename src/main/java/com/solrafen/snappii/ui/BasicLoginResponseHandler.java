package com.solrafen.snappii.ui;

import android.content.Context;

import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;

/**
 * Takes the server's answer to a sign-in or sign-up: the user it names becomes the app's user.
 */
public class BasicLoginResponseHandler {

    public interface LoginResponseListener {
        void onLogin(UserLoginInfo info);

        void onError();
    }

    protected final Context context;
    protected final String email;
    protected final LoginResponseListener listener;

    public BasicLoginResponseHandler(Context context, String email, LoginResponseListener listener) {
        this.context = context;
        this.email = email;
        this.listener = listener;
    }

    public void parseResponse(JsonObject data) {
        onSuccessResult(UserLoginInfo.fromJson(data));
    }

    /**
     * The listener hears of the user first; then the app changes user, which may reload it.
     */
    public void onSuccessResult(UserLoginInfo info) {
        listener.onLogin(info);
        SnappiiApplication.getInstance().changeUser(info);
    }

    public void onError(Throwable error) {
        listener.onError();
    }
}
