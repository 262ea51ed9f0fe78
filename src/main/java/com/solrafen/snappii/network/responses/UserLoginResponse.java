package com.solrafen.snappii.network.responses;

import com.google.gson.JsonObject;

/**
 * The user who signed in or up.
 */
public class UserLoginResponse {
    /**
     * The user's data stays raw JSON; callers read its fields themselves.
     */
    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
}
