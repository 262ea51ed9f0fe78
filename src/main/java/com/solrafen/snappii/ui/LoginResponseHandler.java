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

    @Override
    public void onError(Throwable error) {
        String message = error instanceof SnappiiApiException
                ? SnappiiApiExceptionHelper.getLocalizedMessageError((SnappiiApiException) error) : error.getMessage();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        super.onError(error);
    }
}
