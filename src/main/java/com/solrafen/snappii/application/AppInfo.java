package com.solrafen.snappii.application;

/**
 * What the server tells about the app beyond its config.
 */
public class AppInfo {
}
