package com.solrafen.snappii.network.exceptions;

/**
 * The server refused a data source call (it answered an error).
 */
public class SnappiiClientException extends Exception {

    public SnappiiClientException(SnappiiApiException cause) {
        // Takes the API error's message and keeps that error as its cause.
        super(cause.getMessage(), cause);
    }
}
