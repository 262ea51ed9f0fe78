package com.solrafen.snappii.network.exceptions;

/**
 * An error the app server answered with: its message and the API's error code (the HTTP status is not kept).
 */
public class SnappiiApiException extends Exception {
    private final int snappiiCode;

    public SnappiiApiException(String message, int httpCode, int snappiiCode) {
        super(message);
        this.snappiiCode = snappiiCode;
    }

    public int getSnappiiCode() {
        return snappiiCode;
    }

    /**
     * Maps the kept code to the enum anew at each call.
     */
    public SnappiiApiErrorCode getSnappiiApiErrorCode() {
        return SnappiiApiErrorCode.fromInt(snappiiCode);
    }
}
