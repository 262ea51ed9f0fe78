package com.solrafen.snappii.application;

/**
 * The app's services, as the rest of the app sees them.
 */
public interface SnappiiAppModule {

    long getAppId();

    ProcessorUrlProvider getProcessorUrlProvider();

    UserCredentialsProvider getUserCredentialsProvider();

    boolean isTrialAndExpired();

    AppInfo getAppInfo();
}
