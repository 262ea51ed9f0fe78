package com.solrafen.snappii.network.responses;

/**
 * "True" when the user has given the app access to the data source.
 */
public class VerifyOAuthResponse {
    /**
     * A text, not a boolean; null when the answer carries none.
     */
    private String result;

    public String getResult() {
        return result;
    }
}
