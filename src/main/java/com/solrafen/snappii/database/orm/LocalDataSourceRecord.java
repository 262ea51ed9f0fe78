package com.solrafen.snappii.database.orm;

/**
 * A record made on the device and never stored, such as a group or an aggregate's result.
 */
public class LocalDataSourceRecord extends DataSourceRecord {
}
