package com.solrafen.snappii.network.exceptions;

import java.io.IOException;

/**
 * The server could not be reached, or its answer could not be read.
 */
public class NetworkException extends IOException {

    /**
     * An IOException, so catching IOException also catches this.
     */
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
