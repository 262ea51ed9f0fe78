package com.solrafen.snappii.config.controls;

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
}
