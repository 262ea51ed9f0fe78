/*
 * Turns the results of a form submission into one user-facing outcome and reports it through
 * HandleListener. handle first resets the per-call state in init. It then checks, in this order,
 * for an API error that means the user or app is disabled, a login or signup result, the first
 * failed result, and finally success. Disabled-user and disabled-app errors become sticky EventBus
 * messages, posted at once or after the error dialog's OK. Offline outcomes show the offline
 * notice, and success shows an HTML or URL page, a message dialog or a toast. Dialogs are not
 * cancelable, so callbacks tied to them run only when OK is pressed.
 */
package com.solrafen.snappii.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.LoginSignupActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.ui.BasicLoginResponseHandler;
import com.solrafen.snappii.ui.LoginResponseHandler;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SWebViewValue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FormSubmitResultsHandler {
    private final Context context;
    /**
     * When false, dialogs and toasts are skipped on most paths, but a generic failure still shows
     * the error dialog.
     */
    private final boolean isShowMessages;
    private final String successMessage;
    /**
     * Chooses the offline notice instead of the success message when no result failed.
     */
    private final boolean isOnline;

    private HandleListener handleListener;

    /**
     * Per-call state filled by init: the first unsuccessful result and the last login or signup
     * result in the list.
     */
    private ActionResult errorResult = null;
    private LoginSignupActionResult loginSignupActionResult = null;

    public FormSubmitResultsHandler(Context context, boolean isShowMessages, final String successMessage, boolean isOnline) {
        this.context = context;
        this.isShowMessages = isShowMessages;
        this.successMessage = successMessage;
        this.isOnline = isOnline;
    }

    public void setHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }

    private void notifyError(Exception e) {
        if (handleListener != null) {
            handleListener.onError(e);
        }
    }

    private void notifyHandled() {
        if (handleListener != null) {
            handleListener.onHandled();
        }
    }

    public void handle(List<ActionResult> actionResults) {
        init(actionResults);

        // Only the first server API error in the list is examined; a disabled-user or disabled-app
        // error takes precedence over every other result.
        SnappiiApiException exception = getException(actionResults);
        final Object busMessage = getMessage(exception);

        if (busMessage != null) {
            notifyError(exception);
            // Sticky posting keeps the message for subscribers that register later.
            Runnable postBusMessage = () -> EventBus.getDefault().postSticky(busMessage);
            if (isShowMessages) {
                showErrorDialog(postBusMessage);
            } else {
                postBusMessage.run();
            }
        } else if (loginSignupActionResult != null) {
            // A login or signup result is handled before failures, so a failed login goes through
            // its own handler instead of the error dialog.
            handleLoginSignUpResult(loginSignupActionResult);
        } else if (errorResult != null) {
            // A network failure caused by being offline is reported as handled, not as an error.
            if (errorResult instanceof NetworkErrorActionResult && ((NetworkErrorActionResult) errorResult).isOffline()) {
                if (isShowMessages) {
                    askOfflineMode(this::notifyHandled);
                } else {
                    notifyHandled();
                }
            } else {
                Exception exceptionCaused;
                if (errorResult instanceof ServerApiErrorActionResult) {
                    exceptionCaused = ((ServerApiErrorActionResult) errorResult).getException();
                } else {
                    // Non-API failures are reported as a RuntimeException carrying the result
                    // text.
                    exceptionCaused = new RuntimeException(errorResult.getResult());
                }
                notifyError(exceptionCaused);
                // This dialog is shown even when isShowMessages is false.
                showErrorDialog(null);
            }
        } else {
            if (!isOnline) {
                if (isShowMessages) {
                    askOfflineMode(this::notifyHandled);
                } else {
                    notifyHandled();
                }
            } else {
                if (isShowMessages) {
                    // The default success toast appears only when no result produced its own page
                    // or dialog; onHandled is called right away, not after the user dismisses
                    // anything.
                    if (!handleOtherResult(actionResults)) {
                        showSuccessfulMessage(Utils.getLocalString(context, "formSubmissionSuccessMessage", R.string.formSubmissionSuccessMessage));
                    }
                }
                notifyHandled();
            }
        }
    }

    /**
     * Passes the result to a LoginResponseHandler: a successful result gives it the login info, a
     * failed one its exception. The listener reports onLogin as handled, with a success toast when
     * messages are shown, and reports its onError as an error carrying this result's exception.
     */
    private void handleLoginSignUpResult(final LoginSignupActionResult loginSignupActionResult) {
        LoginResponseHandler responseHandler = new LoginResponseHandler(context, loginSignupActionResult.getEmail(),
                new BasicLoginResponseHandler.LoginResponseListener() {
                    @Override
                    public void onLogin(final UserLoginInfo result) {
                        if (isShowMessages) {
                            showSuccessfulMessage(FormSubmitResultsHandler.this.loginSignupActionResult.getResult());
                        }
                        notifyHandled();
                    }

                    @Override
                    public void onError() {
                        notifyError(loginSignupActionResult.getException());
                    }

                }
        );

        if (loginSignupActionResult.isSuccess()) {
            responseHandler.onSuccessResult(loginSignupActionResult.getLoginInfo());
        } else {
            responseHandler.onError(loginSignupActionResult.getException());
        }
    }

    /**
     * Returns true for the first result that displays something: html and url responses with
     * non-blank text open a web view form with the inline HTML or the address, and message
     * responses open a dialog. Status responses, blank results and other types are skipped. For
     * [status, message "Saved"], the status is passed over and a dialog shows "Saved".
     */
    private boolean handleOtherResult(List<ActionResult> actionResults) {
        for (ActionResult actionResult : actionResults) {
            final String rType = actionResult.getResponseType();
            final String result = actionResult.getResult();
            if ("html".equals(rType)) {
                if (StringUtils.isNotBlank(result)) {
                    SFormValue formValue = new SFormValue("html-button");
                    SWebViewValue webViewValue = new SWebViewValue();
                    webViewValue.setControlId("web-item");
                    webViewValue.setHtml(result);
                    formValue.addControlValue(webViewValue);
                    SnappiiApplication.getFormManager().pushForm(formValue);
                    return true;
                }
            } else if ("message".equals(rType)) {
                if (StringUtils.isNotBlank(result)) {
                    String title = getTitle(actionResult.getActionType());
                    showDialog(title, result, null);
                    return true;
                }
            } else if ("status".equals(rType)) {
                // a status response has nothing to show
            } else if ("url".equals(rType)) {
                if (StringUtils.isNotBlank(result)) {
                    SFormValue formValue = new SFormValue("html-button");
                    SWebViewValue webViewValue = new SWebViewValue();
                    webViewValue.setControlId("web-item");
                    webViewValue.setUrl(result);
                    formValue.addControlValue(webViewValue);
                    SnappiiApplication.getFormManager().pushForm(formValue);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives callers the same disabled-user or disabled-app mapping as handle, without showing
     * anything or posting the message.
     */
    public static Object getEventBusMessage(List<ActionResult> actionResults) {
        SnappiiApiException exception = getException(actionResults);
        return getMessage(exception);
    }

    private static SnappiiApiException getException(List<ActionResult> actionResults) {
        for (ActionResult actionResult : actionResults) {
            if (actionResult instanceof ServerApiErrorActionResult) {
                return ((ServerApiErrorActionResult) actionResult).getException();
            }
        }
        return null;
    }

    /**
     * The disabled-user check runs first, so an exception matching both yields LogoutUser; any
     * other exception maps to null.
     */
    private static Object getMessage(SnappiiApiException e) {
        if (e == null) return null;

        if (SnappiiApiExceptionHelper.isUserDisabledException(e)) {
            return new BusMessages.LogoutUser();
        }

        if (SnappiiApiExceptionHelper.isAppDisabledException(e)) {
            return new BusMessages.ReloadApplication();
        }

        return null;
    }

    private String getTitle(String actionType) {
        // A missing action type gets the same title as a datasource submit; serverRequest is the
        // only type with its own title.
        if (actionType == null) {
            actionType = "submitByDatasource";
        }
        switch (actionType) {
            case "serverRequest":
                return Utils.getLocalString("Web_post");
            case "submitByDatasource":
            default:
                return Utils.getLocalString("formSubmissionTitle");
        }
    }

    private void showSuccessfulMessage(String defaultMessage) {
        // A configured success message overrides the default text on every success toast.
        String message = StringUtils.isBlank(successMessage) ? defaultMessage : successMessage;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private void init(List<ActionResult> actionResults) {
        this.errorResult = null;
        this.loginSignupActionResult = null;
        for (ActionResult actionResult : actionResults) {
            // The null check keeps the earliest failure; later failures are ignored.
            if (!actionResult.isSuccess() && this.errorResult == null) {
                errorResult = actionResult;
            }
            if (actionResult instanceof LoginSignupActionResult) {
                // There is no break, so when several login or signup results exist the last one
                // wins.
                loginSignupActionResult = (LoginSignupActionResult) actionResult;
            }
        }
    }

    private void showErrorDialog(Runnable runnable) {
        String errorTitle = Utils.getLocalString("formSubmissionErrorTitle");
        // Reads errorResult, so it relies on init having run for the current list.
        String result = checkMessage(errorResult.getResult());
        showDialog(errorTitle, result, runnable);
    }

    /**
     * Replaces the text with error.message only when the JSON body's error.code equals the
     * CALENDAR_DATES_BOOKED API code; any other text, including other JSON, is returned unchanged.
     * Parse errors, missing fields and a null result (startsWith throws on it) are caught and
     * logged, and the input is returned as it came.
     */
    private String checkMessage(String result) {
        try {
            if (result.startsWith("{")) {
                JsonParser parser = new JsonParser();
                JsonElement json = parser.parse(result);
                if (json.isJsonObject()) {
                    if (json.getAsJsonObject().has("error")) {
                        JsonObject error = json.getAsJsonObject().getAsJsonObject("error");
                        int code = error.get("code").getAsInt();
                        if (code == SnappiiApiErrorCode.CALENDAR_DATES_BOOKED.apiCode) {
                            result = error.get("message").getAsString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return result;
    }

    private void showDialog(String title, String message, final Runnable callback) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(Utils.getLocalString("okButton"), (dialogInterface, i) -> {
                    // The callback runs before dismissal, so a queued bus message is posted only
                    // once the user presses OK.
                    if (callback != null) {
                        callback.run();
                    }
                    dialogInterface.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Shows the offline notice with a single OK button; because the dialog cannot be cancelled by
     * back, the callback runs only after OK.
     */
    private void askOfflineMode(final OfflineMessageCallback callback) {
        String offlineMessage = Utils.getLocalString("submitFormInOfflineMode", "The internet connection is off. Your form was saved locally and will be submitted when you are online and if you have a subscription.");
        new AlertDialog.Builder(context)
                .setMessage(offlineMessage)
                .setCancelable(false)
                .setPositiveButton(Utils.getLocalString("okButton", "Ok"), (dialog, which) -> {
                    callback.onOfflineMessageAccepted();
                    dialog.cancel();
                })
                .show();
    }

    /**
     * On offline paths with messages shown, onHandled is delayed until the user presses OK.
     */
    public interface HandleListener {
        void onError(Exception e);

        void onHandled();
    }

    private interface OfflineMessageCallback {
        void onOfflineMessageAccepted();
    }
}
