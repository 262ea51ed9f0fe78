package com.solrafen.snappii.interfaces;

/**
 * A control whose rows the server filters with values the user gives.
 */
public interface ServerFilteredControl {

    /**
     * Drops the values the user gave, so the server filters by none.
     */
    void clearFilterValues();
}
