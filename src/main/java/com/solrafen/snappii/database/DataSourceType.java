package com.solrafen.snappii.database;

/**
 * Names the rows an operation touches when they are not the data source's own: SHADOW, the copy
 * of a remote data source's rows kept on the device.
 */
public enum DataSourceType {
    /**
     * The only constant, so any non-null DataSourceType is SHADOW.
     */
    SHADOW
}
