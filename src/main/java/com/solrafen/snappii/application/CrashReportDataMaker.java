package com.solrafen.snappii.application;

/**
 * Tells the crash reporter about the app and its user.
 */
public interface CrashReportDataMaker {

    /**
     * For a customized app, called once its config is loaded.
     */
    void make();
}
