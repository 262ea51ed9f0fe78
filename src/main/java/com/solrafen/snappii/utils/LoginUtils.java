package com.solrafen.snappii.utils;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.ui.validation.ValidationsFactory;

public class LoginUtils {

    /**
     * Users may sign up themselves unless the config says "signUpEnabled": false.
     */
    public static boolean isSignUpEnabled() {
        Config config = SnappiiApplication.getConfig();
        // Before a config is loaded, sign-up counts as off.
        return config != null && config.isSignUpEnabled();
    }

    /**
     * "" when the email and password can be sent, else what the user must mend.
     */
    public static String validateUserCredentials(String email, String password) {
        if (email == null || email.trim().isEmpty()) {
            return Utils.getLocalString("emptyEmailMessage", "Please enter your email.");
        }
        // Checked trimmed, so surrounding spaces pass. A null from check means the email is valid.
        if (ValidationsFactory.email().check(email.trim()) != null) {
            return Utils.getLocalString("wrongEmailMessage", "Please enter a valid email.");
        }
        // The password is not trimmed, so spaces alone count as a password.
        if (password == null || password.isEmpty()) {
            return Utils.getLocalString("emptyPasswordMessage", "Please enter your password.");
        }
        return "";
    }
}
