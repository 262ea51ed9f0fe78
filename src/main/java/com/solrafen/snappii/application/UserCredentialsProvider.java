package com.solrafen.snappii.application;

import androidx.annotation.NonNull;

import com.solrafen.snappii.config.UserLoginInfo;

public interface UserCredentialsProvider {

    /**
     * Never null: with nobody signed in, EMPTY_USER.
     */
    @NonNull
    UserLoginInfo getUserInfo();

    /**
     * Keeps the signed-in user, across restarts; EMPTY_USER signs out.
     */
    void setUserInfo(@NonNull UserLoginInfo userInfo);
}
