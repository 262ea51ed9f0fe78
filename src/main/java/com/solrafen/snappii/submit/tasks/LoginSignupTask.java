/*
 * Picks the sign-up command for action type "submitSignUp" and the login command for anything
 * else. Both are filled from the app config, device id, and the form's email and password inputs,
 * and sign-up also gets the input named "name". Both are sent through the shared requestor. Any
 * exception, including one thrown while building the command, becomes a failed
 * LoginSignupActionResult rather than being thrown.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.network.commands.UserAddCommand;
import com.solrafen.snappii.network.commands.UserLoginCommand;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.LoginSignupActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

/**
 * Signs the user in ("submitLogin") or up ("submitSignUp") with a form: its email and password
 * inputs, and for a sign-up the input named "name".
 */
class LoginSignupTask extends FormSubmitTask {

    LoginSignupTask(FormAction action, SubmitFormData data) {
        super(action, data);
    }

    @Override
    protected ActionResult perform() {
        // Read outside the try so the email is still present in the failed result when the command
        // fails.
        String email = text(DataType.EMAIL, null);
        try {
            Config config = SnappiiApplication.getConfig();
            String url = SnappiiApplication.getInstance().getProcessorUrl();
            // Only the exact string "submitSignUp" chooses sign-up; "submitLogin" and any other
            // type log in.
            BaseApiRequest<UserLoginResponse> command = "submitSignUp".equals(getAction().getActionType())
                    ? new UserAddCommand.Builder(url).setAppId(config.getAppId()).setAppState(config.getAppState())
                    .setDeviceId(Utils.getDeviceId()).setEmail(email).setPassword(text(DataType.PASSWORD, null))
                    .setUserName(text(null, "name")).buildCommand()
                    : new UserLoginCommand.Builder(url).setAppId(config.getAppId()).setAppState(config.getAppState())
                    .setDeviceId(Utils.getDeviceId()).setEmail(email).setPassword(text(DataType.PASSWORD, null)).buildCommand();
            // A network or server failure throws here and reaches the catch below, so no login
            // info is built.
            UserLoginResponse response = NewSnappiiRequestor.getSharedInstance().execute(command);
            // On success the response data is parsed into UserLoginInfo, and the localized success
            // message becomes the result text.
            return new LoginSignupActionResult(email, UserLoginInfo.fromJson(response.getData()), null,
                    Utils.getLocalString("loginSuccessMessage", "Your login is successful."));
        } catch (Exception e) {
            // Catching Exception keeps perform from throwing, so FormSubmitTask.run's mapping is
            // never used for this task.
            return new LoginSignupActionResult(email, null, e, null);
        }
    }

    /**
     * The text of the form's first text input of that data type, or with that name.
     */
    private String text(DataType dataType, String name) {
        // Scans the values in form order and returns the first text input that matches, so if two
        // inputs share the data type, the earlier one wins.
        for (SValue value : data.getFormValue().getValues()) {
            Control control = SnappiiApplication.getConfig().getControlById(value.getControlId());
            if (control instanceof TextInput && (((TextInput) control).getDataType() == dataType || (name != null && name.equals(control.getName())))) {
                return value.getTextValue();
            }
        }
        // Null when nothing matches, and the null is passed on to the command builder.
        return null;
    }
}
