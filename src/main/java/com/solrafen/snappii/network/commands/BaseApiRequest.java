package com.solrafen.snappii.network.commands;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the app server's API: the command's name, its parameters, and the class its
 * answer is read into (String for the answer as it came, null when the answer is not read).
 */
public abstract class BaseApiRequest<R> {

    /**
     * Insertion order becomes the order of the form fields; entries left null are not sent.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String apiEndpoint;

    public abstract Class<R> getResponseType();

    public abstract String getCommand();

    /**
     * The live map: builders and callers add parameters through it.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * The URL the command is posted to; null means the app's processor URL.
     */
    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }
}
