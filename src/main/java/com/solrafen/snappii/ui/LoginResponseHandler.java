package com.solrafen.snappii.ui;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;

/**
 * As BasicLoginResponseHandler, and shows the user why a sign-in failed.
 */
public class LoginResponseHandler extends BasicLoginResponseHandler {

    public LoginResponseHandler(Context context, String email, LoginResponseListener listener) {
        super(context, email, listener);
    }

    /**
     * What the user is told of an error: the server's message, localized where it can be.
     */
    public static String getErrorMessage(Throwable error) {
        return error instanceof SnappiiApiException
                ? SnappiiApiExceptionHelper.getLocalizedMessageError((SnappiiApiException) error) : error.getMessage();
    }

    @Override
    public void onError(Throwable error) {
        Toast.makeText(context, getErrorMessage(error), Toast.LENGTH_LONG).show();
        super.onError(error);
    }
}
