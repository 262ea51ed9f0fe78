/*
 * Result of an action rejected by the server API, carrying the server exception and its localized
 * message.
 */
package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;

public class ServerApiErrorActionResult extends ActionResult {
    private SnappiiApiException exception;

    public ServerApiErrorActionResult(SnappiiApiException exception) {
        super(false);
        this.exception = exception;
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public String getResult() {
        // The user-facing text is the localized message for the server error instead of a success
        // message.
        return SnappiiApiExceptionHelper.getLocalizedMessageError(exception);
    }

    @Override
    public boolean isRecoverableAfterError() {
        // A disabled user, a disabled app or a missing form is unrecoverable, which makes
        // SyncFormSubmit treat the submission as finished; every other code, including null, stays
        // recoverable.
        final SnappiiApiErrorCode snappiiApiErrorCode = exception.getSnappiiApiErrorCode();
        return !(SnappiiApiErrorCode.USER_ID_DISABLED.equals(snappiiApiErrorCode) ||
                SnappiiApiErrorCode.APP_IS_DISABLED.equals(snappiiApiErrorCode) || SnappiiApiErrorCode.FORM_IS_NOT_FOUND.equals(snappiiApiErrorCode));
    }

    public SnappiiApiException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "Class:" + "SnappiiApiException " + exception.toString();
    }
}
