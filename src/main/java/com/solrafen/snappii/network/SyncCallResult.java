package com.solrafen.snappii.network;

/**
 * The answer of a blocking call: the body when it succeeded, the error's message when not.
 */
public class SyncCallResult {
    /**
     * Null when the call failed.
     */
    public final String validResponse;
    public final String errorMessage;

    public SyncCallResult(String validResponse, String errorMessage) {
        this.validResponse = validResponse;
        this.errorMessage = errorMessage;
    }

    /**
     * Decided by the message alone; validResponse is not checked.
     */
    public boolean hasError() {
        return errorMessage != null;
    }
}
