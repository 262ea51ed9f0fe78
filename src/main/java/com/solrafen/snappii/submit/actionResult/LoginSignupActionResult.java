/*
 * Carries the outcome of a login or sign-up action: the email used, the returned login info, or
 * the exception that stopped it, plus a message for the user.
 */
package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.config.UserLoginInfo;

/**
 * The outcome of signing in or up with a form: the user, or the error.
 */
public class LoginSignupActionResult extends ActionResult {
    private final String email;
    private final UserLoginInfo loginInfo;
    private final Exception exception;
    private final String message;

    public LoginSignupActionResult(String email, UserLoginInfo loginInfo, Exception exception, String message) {
        // Success depends only on the exception being absent, so a result with null loginInfo but
        // no exception still counts as a success.
        super(exception == null);
        this.email = email;
        this.loginInfo = loginInfo;
        this.exception = exception;
        this.message = message;
    }

    public String getEmail() {
        return email;
    }

    public UserLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String getResult() {
        // Gives the exception's message on failure and the supplied message otherwise; either one
        // may be null.
        return exception != null ? exception.getMessage() : message;
    }

    @Override
    public boolean isRecoverableAfterError() {
        // Always false, so no failure of login or sign-up is treated as worth trying again.
        return false;
    }
}
