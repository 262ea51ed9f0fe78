package com.solrafen.snappii.network.commands;

import java.util.Map;

/**
 * Builds a command. build() makes the command with its appState; a builder adds its own
 * parameters in buildCommand(), which gives the full command.
 */
public abstract class RequestBuilder<T extends BaseApiRequest> {

    protected abstract T createNewCommand();

    protected abstract String getAppState();

    @SuppressWarnings("unchecked")
    public T build() {
        T command = createNewCommand();
        String appState = getAppState();
        if (appState != null) {
            command.getParams().put("appState", appState);
        }
        return command;
    }

    /**
     * A builder that adds its parameters here rather than in build() gives them only through this
     * method.
     */
    public T buildCommand() {
        return build();
    }

    /**
     * Puts the value only when it is not null.
     */
    protected void addNotNullParam(String name, Object value, Map<String, Object> params) {
        if (value != null) {
            params.put(name, value);
        }
    }

    /**
     * Puts the value, null included; a null parameter is not sent.
     */
    protected void addNullableParam(String name, Object value, Map<String, Object> params) {
        params.put(name, value);
    }

    /**
     * Throws IllegalArgumentException naming the parameter, e.g. "amount must be set".
     */
    protected void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must be set");
        }
    }

    /**
     * Throws IllegalArgumentException as "<name> is not valid".
     */
    protected void checkArgument(boolean condition, String name) {
        if (!condition) {
            throw new IllegalArgumentException(name + " is not valid");
        }
    }
}
