package com.solrafen.snappii.application;

import androidx.annotation.NonNull;

import com.solrafen.snappii.config.UserLoginInfo;

public interface UserCredentialsProvider {

    @NonNull
    UserLoginInfo getUserInfo();
}
