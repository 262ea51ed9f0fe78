package com.solrafen.snappii.application;

import com.solrafen.snappii.application.location.LocationProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.ui.view.LayoutBuilder;

/**
 * The app's services, as the rest of the app sees them.
 */
public interface SnappiiAppModule {

    long getAppId();

    ProcessorUrlProvider getProcessorUrlProvider();

    UserCredentialsProvider getUserCredentialsProvider();

    /**
     * True when the app's trial is over; the app then can't submit forms.
     */
    boolean isTrialAndExpired();

    AppPrefsProvider getAppPrefsProvider();

    LocationProvider getLocationProvider();

    LayoutBuilder getLayoutBuilder();

    /**
     * True for the app loaded in preview from the builder's production branch.
     */
    boolean isPreviewProductionModule();

    void updateAppInfo();

    /**
     * Null until the module's info is set.
     */
    AppInfo getAppInfo();

    Config getConfig();

    AppRestarter getAppRestarter();

    /**
     * loadConfig loads the config's fonts through it before any font is asked for by name.
     */
    AbstractFontProvider getFontProvider();
}
