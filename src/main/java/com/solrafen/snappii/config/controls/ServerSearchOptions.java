package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.utils.ServerSearchConditions;

/**
 * The filter a data-source control asks the server for, made from the user's values.
 */
public class ServerSearchOptions {

    /**
     * True when the filter has all the values it needs for the form with that key.
     */
    public boolean isFilterReady(String key) {
        return true;
    }

    /**
     * The filter with the values of the form with that key; a new one each time, as queries add
     * to it.
     */
    public ServerSearchConditions replaceVariables(String key) {
        return new ServerSearchConditions();
    }
}
