/*
 * Converts API error bodies into SnappiiApiException and turns such exceptions into text for the
 * user. fromResponse reads JSON of the form {"error":{"code":…,"message":…}} through Gson into the
 * private container classes. getLocalizedMessageError swaps in a localized string for five known
 * codes and otherwise keeps the server message. Two predicates test a Throwable for the
 * disabled-user and disabled-app codes.
 */
package com.solrafen.snappii.network.exceptions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.json.adapters.primitives.BooleanAdapter;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

public class SnappiiApiExceptionHelper {

    public static SnappiiApiException fromResponse(String strResponse, int httpCode) {
        // Logs every raw error body at verbose level under this tag, whatever the error code turns
        // out to be.
        Timber.tag("CALENDAR_DATES_BOOKED").v(strResponse);
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(boolean.class, new BooleanAdapter())
                .create();

        // The body must hold a top-level "error" object; its "code" and "message" keys fill
        // ApiError by field name.
        ApiError apiError = gson.fromJson(strResponse, ApiErrorContainer.class).error;

        // The HTTP status and the API's own numeric code are kept side by side in the exception.
        return new SnappiiApiException(apiError.message, httpCode, apiError.code);
    }

    public static String getLocalizedMessageError(SnappiiApiException exception) {
        String result = exception.getMessage();
        // True for any user type other than "anonymous"; only the TRIAL_IS_EXPIRED branch reads
        // it.
        boolean isDeveloper = !SnappiiApplication.getInstance().getUserInfo().getUserType().equals("anonymous");
        Timber.e(exception);
        // Keys follow "CommandExceptionCode" plus the numeric API code, with the server message
        // passed as the second argument; codes without a case return the exception's message
        // unchanged.
        switch (exception.getSnappiiApiErrorCode()) {
            case PDF_PASSWORD_PROTECTED:
                result = Utils.getLocalString("CommandExceptionCode31", result);
                break;
            case USER_ID_DISABLED:
                result = Utils.getLocalString("CommandExceptionCode21", result);
                break;
            case APP_IS_DISABLED:
                result = Utils.getLocalString("CommandExceptionCode22", result);
                break;
            case FORM_IS_NOT_FOUND:
                result = Utils.getLocalString("CommandExceptionCode36", result);
                break;
            case TRIAL_IS_EXPIRED:
                result = Utils.getLocalString("CommandExceptionCode40", result);
                // For anonymous users the localized trial text is replaced entirely by the app's
                // subscription-error string resource.
                if(!isDeveloper){
                    result = SnappiiApplication.getContext().getString(R.string.anonimousSubscriptionError);
                }
                break;
        }
        return result;
    }

    /**
     * Returns true if provided {@link Throwable} is an instance of {@link SnappiiApiException} and it has
     * {@link com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode#USER_ID_DISABLED} code.
     */
    public static boolean isUserDisabledException(Throwable throwable) {
        // The instanceof test runs first, so the cast cannot fail and null yields false; calling
        // equals on the constant also gives false if the exception's code is null.
        return throwable instanceof SnappiiApiException && SnappiiApiErrorCode.USER_ID_DISABLED
                .equals(((SnappiiApiException) throwable).getSnappiiApiErrorCode());
    }

    /**
     * Returns true if provided {@link Throwable} is an instance of {@link SnappiiApiException} and it has
     * {@link com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode#APP_IS_DISABLED} code.
     */
    public static boolean isAppDisabledException(Throwable throwable) {
        return throwable instanceof SnappiiApiException && SnappiiApiErrorCode.APP_IS_DISABLED
                .equals(((SnappiiApiException) throwable).getSnappiiApiErrorCode());
    }

    /**
     * Filled by Gson reflection, so field names must match the JSON keys.
     */
    private static class ApiErrorContainer {
        ApiError error;
    }

    private static class ApiError {
        int code;
        String message;
    }

}
