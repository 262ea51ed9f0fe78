/*
 * Dialog that signs up an anonymous user or updates a signed-in user's account. The send button
 * validates the typed email and password, builds the request and runs it through SnappiiApiClient
 * on an io thread. The reply goes to a LoginResponseHandler on the main thread, and on login the
 * dialog closes and the listener is told. Signed-in users also see their name and email filled in,
 * the old-password field and a delete-account button.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.interfaces.LoginListener;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.network.commands.UserAddCommand;
import com.solrafen.snappii.network.commands.UserDeleteCommand;
import com.solrafen.snappii.network.commands.UserUpdateCommand;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.ui.BasicLoginResponseHandler;
import com.solrafen.snappii.ui.LoginResponseHandler;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Signs a new user up; for a signed-in user it changes the account (name, email, password) or
 * deletes it.
 */
public class SignupFragment extends DialogFragment {
    /**
     * Optional; onLogin skips it when it is null.
     */
    private LoginListener listener;

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signup_layout, container, false);
        // The user is read once when the view is built, and both click handlers use this snapshot.
        UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
        EditText name = view.findViewById(R.id.txt_signup_name);
        EditText email = view.findViewById(R.id.txt_signup_email);
        EditText password = view.findViewById(R.id.txt_signup_password);
        EditText oldPassword = view.findViewById(R.id.txt_signup_old_password);
        View send = view.findViewById(R.id.btn_signup_send);
        // An anonymous user gets only name, email and password; the old-password field and delete
        // button stay as the layout defines them.
        if (!user.isAnonymous()) {
            name.setText(user.getName());
            email.setText(user.getEmail());
            oldPassword.setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_delete_account).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_delete_account).setOnClickListener(v -> deleteAccount(user));
        }
        send.setOnClickListener(v -> {
            // A new user's password is checked; for an update the old password is checked instead,
            // and the new one is not validated here. A non-empty result is the message to show.
            String validation = LoginUtils.validateUserCredentials(text(email), text(user.isAnonymous() ? password : oldPassword));
            if (!validation.isEmpty()) {
                Toast.makeText(getActivity(), validation, Toast.LENGTH_LONG).show();
                return;
            }
            Config config = SnappiiApplication.getConfig();
            String url = SnappiiApplication.getInstance().getProcessorUrl();
            // Anonymous users get UserAddCommand with app id, app state and device id. Others get
            // UserUpdateCommand, where a blank new-password field is sent as null rather than an
            // empty string.
            BaseApiRequest<UserLoginResponse> request = user.isAnonymous()
                    ? new UserAddCommand.Builder(url).setAppId(config.getAppId()).setAppState(config.getAppState())
                    .setDeviceId(Utils.getDeviceId()).setEmail(text(email)).setPassword(text(password)).setUserName(text(name)).buildCommand()
                    : new UserUpdateCommand.Builder(url).setUserId(user.getID()).setNewEmail(text(email)).setNewName(text(name))
                    .setNewPassword(text(password).isEmpty() ? null : text(password)).setOldPassword(text(oldPassword)).buildCommand();
            // onError does nothing, so after a failed reply the dialog stays open with its fields
            // intact.
            LoginResponseHandler handler = new LoginResponseHandler(getActivity(), text(email), new BasicLoginResponseHandler.LoginResponseListener() {
                @Override
                public void onLogin(UserLoginInfo info) {
                    dismiss();
                    if (listener != null) {
                        listener.onLogin(info);
                    }
                }

                @Override
                public void onError() {
                }
            });
            // The request runs on an io thread and the reply is handled on the main thread, so
            // parseResponse and dismiss touch views safely from the UI thread.
            SnappiiApiClient.getInstance().execute(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> handler.parseResponse(response.getData()), handler::onError);
        });
        return view;
    }

    /**
     * Sends the user id as text together with the GUID, app id and device id. On success it closes
     * the dialog and then logs out; on failure it shows the error's message.
     */
    private void deleteAccount(UserLoginInfo user) {
        UserDeleteCommand command = new UserDeleteCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                .setUserId(String.valueOf(user.getID())).setUserGuidId(user.getGuid())
                .setAppId(SnappiiApplication.getConfig().getAppId()).setDeviceId(Utils.getDeviceId()).buildCommand();
        SnappiiApiClient.getInstance().execute(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismiss();
                    SnappiiApplication.getInstance().logout();
                }, error -> Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show());
    }

    private static String text(EditText view) {
        return view.getText().toString().trim();
    }
}
