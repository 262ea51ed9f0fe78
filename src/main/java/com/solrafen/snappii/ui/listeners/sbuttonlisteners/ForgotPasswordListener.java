/*
 * Click handler that reads the email field, trims it and refuses an empty value with a localised
 * toast. Otherwise it sends a "forgotPassword" JSON command carrying the email and the config's
 * app id. The requestor call runs inside Single.fromCallable on an io thread, and the outcome
 * appears as a toast on the main thread: either a success text or the message LoginResponseHandler
 * derives from the error.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.ui.LoginResponseHandler;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server to send a new password to the email typed in the login dialog.
 */
public class ForgotPasswordListener implements View.OnClickListener {
    private final EditText emailView;
    private final NewSnappiiRequestor requestor;

    public ForgotPasswordListener(EditText emailView, NewSnappiiRequestor requestor) {
        this.emailView = emailView;
        this.requestor = requestor;
    }

    @Override
    public void onClick(View v) {
        String email = emailView.getText().toString().trim();
        // Only emptiness is checked; the email's format is left to the server.
        if (email.isEmpty()) {
            Toast.makeText(v.getContext(), Utils.getLocalString("emptyEmailMessage", "Please enter your email."), Toast.LENGTH_LONG).show();
            return;
        }
        // Each click builds a fresh command, so the params never keep values from an earlier tap.
        BaseApiRequest<JsonObject> request = NewSnappiiRequestor.jsonCommand("forgotPassword");
        request.getParams().put("email", email);
        request.getParams().put("appId", SnappiiApplication.getConfig().getAppId());
        Single.fromCallable(() -> requestor.execute(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> Toast.makeText(v.getContext(),
                                Utils.getLocalString("passwordSentMessage", "A new password was sent to your email."), Toast.LENGTH_LONG).show(),
                        error -> Toast.makeText(v.getContext(), LoginResponseHandler.getErrorMessage(error), Toast.LENGTH_LONG).show());
    }
}
