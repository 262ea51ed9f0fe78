package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.utils.ServerSearchConditions;

/**
 * The filter a data-source control asks the server for; the config gives no search settings, so
 * it has no conditions.
 */
public class ServerSearchOptions {

    /**
     * True when the filter has all the values it needs for the form with that key: always, as it
     * needs none.
     */
    public boolean isFilterReady(String key) {
        // The key is ignored, so every form counts as ready.
        return true;
    }

    /**
     * An empty filter, whatever the key; a new one each time, as queries add to it.
     */
    public ServerSearchConditions replaceVariables(String key) {
        // Never null, so callers can add conditions without a null check.
        return new ServerSearchConditions();
    }
}
