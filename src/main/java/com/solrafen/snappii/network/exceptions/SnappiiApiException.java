package com.solrafen.snappii.network.exceptions;

/**
 * An error the app server answered with: its message, the HTTP status and the API's error code.
 */
public class SnappiiApiException extends Exception {
    private final int httpCode;
    private final int snappiiCode;

    public SnappiiApiException(String message, int httpCode, int snappiiCode) {
        super(message);
        this.httpCode = httpCode;
        this.snappiiCode = snappiiCode;
    }

    public int getSnappiiCode() {
        return snappiiCode;
    }

    public SnappiiApiErrorCode getSnappiiApiErrorCode() {
        return SnappiiApiErrorCode.fromInt(snappiiCode);
    }
}
