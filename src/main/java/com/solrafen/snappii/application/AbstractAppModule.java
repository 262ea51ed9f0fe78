/*
 * Base of the app modules. It holds the application context, the shared requestor and the load
 * request given at construction, plus one layout builder and whatever app info was last set. The
 * credentials and location providers are made lazily on first request, under the module's lock, so
 * each module keeps one of each after that. Subclasses choose the credentials provider, decide on
 * reloads after a login change, and supply the presenters and restarter. The config is not held
 * here; it is read from the application's static field on each call.
 */
package com.solrafen.snappii.application;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.location.LocationProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.ui.view.LayoutBuilder;

/**
 * The services of one kind of app; T is what the server tells about such an app.
 */
public abstract class AbstractAppModule<T extends AppInfo> implements SnappiiAppModule {

    private final Context applicationContext;
    private final NewSnappiiRequestor requestor;
    private final AppLoadRequest appLoadRequest;
    private UserCredentialsProvider credentialsProvider;
    private LocationProvider locationProvider;
    private final LayoutBuilder layoutBuilder = new LayoutBuilder();
    /**
     * Null until setAppInfo is called; getAppInfo returns whatever was set last.
     */
    private T appInfo;

    public AbstractAppModule(Context applicationContext, NewSnappiiRequestor requestor, AppLoadRequest appLoadRequest) {
        this.applicationContext = applicationContext;
        this.requestor = requestor;
        this.appLoadRequest = appLoadRequest;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    public AppLoadRequest getAppLoadRequest() {
        return appLoadRequest;
    }

    @Override
    public T getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(T appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * The app's loaded config; null until it is loaded.
     */
    @Override
    public Config getConfig() {
        return SnappiiApplication.getConfig();
    }

    public abstract ActionBarPresenter getActionBarPresenter();

    public abstract ExitAppBehaviour getExitBehaviour();

    public abstract NotificationSupport getNotificationSupport();

    public abstract AppRestarter getAppRestarter();

    protected abstract UserCredentialsProvider createCredentialsProvider();

    /**
     * Synchronized so two threads asking at once cannot each create a provider; the first one made
     * is kept for the module's lifetime, and every user read or write goes through it.
     */
    @Override
    public synchronized UserCredentialsProvider getUserCredentialsProvider() {
        if (credentialsProvider == null) {
            credentialsProvider = createCredentialsProvider();
        }
        return credentialsProvider;
    }

    public abstract boolean shouldReloadAfterLoginChange(UserLoginInfo newUserInfo);

    @Override
    public AppPrefsProvider getAppPrefsProvider() {
        // Each getAppPrefs call on the returned provider builds a new AppPrefs over the
        // application context; no instance is shared.
        return () -> new AppPrefs(applicationContext);
    }

    @Override
    public synchronized LocationProvider getLocationProvider() {
        // Made on first request under the module's lock, like the credentials provider.
        if (locationProvider == null) {
            locationProvider = new LocationProvider(applicationContext);
        }
        return locationProvider;
    }

    @Override
    public LayoutBuilder getLayoutBuilder() {
        return layoutBuilder;
    }

    @Override
    public boolean isPreviewProductionModule() {
        // Always false here; a subclass can override it to mark a preview module.
        return false;
    }

    /**
     * A live app's info does not change while it runs.
     */
    @Override
    public void updateAppInfo() {
    }
}
