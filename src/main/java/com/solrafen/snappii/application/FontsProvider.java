package com.solrafen.snappii.application;

import java.util.Set;

/**
 * Gets fonts the app does not have from elsewhere.
 */
public interface FontsProvider {

    /**
     * Takes the names of the fonts that are still missing.
     */
    void load(Set<String> fontNames);
}
