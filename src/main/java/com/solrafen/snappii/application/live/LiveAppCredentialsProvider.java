package com.solrafen.snappii.application.live;

import androidx.annotation.NonNull;

import com.solrafen.snappii.application.UserCredentialsProvider;
import com.solrafen.snappii.config.UserLoginInfo;

/**
 * The user of a live app; nobody until a user signs in.
 */
class LiveAppCredentialsProvider implements UserCredentialsProvider {
    private UserLoginInfo userInfo = UserLoginInfo.EMPTY_USER;

    @NonNull
    @Override
    public UserLoginInfo getUserInfo() {
        return userInfo;
    }
}
