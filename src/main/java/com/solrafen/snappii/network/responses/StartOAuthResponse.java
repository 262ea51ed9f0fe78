package com.solrafen.snappii.network.responses;

/**
 * The page of the OAuth provider where the user gives the app access.
 */
public class StartOAuthResponse {
    /**
     * Has no setter; it stays null unless filled by reflection.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
