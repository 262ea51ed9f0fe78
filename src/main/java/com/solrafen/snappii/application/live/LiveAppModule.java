/*
 * Wires the live-variant collaborators onto AbstractAppModule: credentials, exit behaviour,
 * notifications, restarter, action bar, processor URLs and fonts. The app id is read lazily from
 * the appDbId integer resource. The font provider is built on its first request and kept. The
 * processor URL provider is built once in the constructor. Each call to getActionBarPresenter,
 * getExitBehaviour, getNotificationSupport or getAppRestarter returns a new object.
 */
package com.solrafen.snappii.application.live;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.application.AbstractAppModule;
import com.solrafen.snappii.application.AbstractFontProvider;
import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.AppRestarter;
import com.solrafen.snappii.application.DefaultActionBarPresenter;
import com.solrafen.snappii.application.ExitAppBehaviour;
import com.solrafen.snappii.application.FontsDiskCache;
import com.solrafen.snappii.application.FontsMemoryCache;
import com.solrafen.snappii.application.NotificationSupport;
import com.solrafen.snappii.application.ProcessorUrlProvider;
import com.solrafen.snappii.application.UserCredentialsProvider;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.NewSnappiiRequestor;

import java.io.File;

public class LiveAppModule<T extends AppInfo> extends AbstractAppModule<T> {

    private final ProcessorUrlProvider processorUrlProvider;
    private final Object appIdLocker = new Object();
    private Long appId = null;
    private AbstractFontProvider fontProvider;


    public LiveAppModule(Context applicationContext, NewSnappiiRequestor requestor, AppLoadRequest appLoadRequest) {
        super(applicationContext, requestor, appLoadRequest);
        // This single instance is the one getProcessorUrlProvider returns for the module's
        // lifetime.
        processorUrlProvider = createProcessorUrlProvider();
    }

    @Override
    public long getAppId() {
        // The first caller reads the resource while holding appIdLocker. The inner check stops a
        // thread that was waiting on the lock from reading it again.
        if (appId == null) {
            synchronized (appIdLocker) {
                if (appId == null) {
                    // The integer resource is widened to long, so 42 becomes 42L.
                    appId = (long) getApplicationContext().getResources().getInteger(R.integer.appDbId);
                }
            }
        }
        return appId;
    }

    @NonNull
    public String getVersionName() {
        // Returns a fixed string. It is not read from the package info.
        return "1.0.0";
    }

    @NonNull
    @Override
    public ActionBarPresenter getActionBarPresenter() {
        return new DefaultActionBarPresenter();
    }

    @NonNull
    @Override
    public ExitAppBehaviour getExitBehaviour() {
        return new LiveExitBehaviour();
    }

    @NonNull
    @Override
    public ProcessorUrlProvider getProcessorUrlProvider() {
        return processorUrlProvider;
    }

    @NonNull
    @Override
    public NotificationSupport getNotificationSupport() {
        return new LiveNotificationSupport();
    }

    @NonNull
    @Override
    public AppRestarter getAppRestarter() {
        return new LiveAppRestarter();
    }

    @Override
    protected UserCredentialsProvider createCredentialsProvider() {
        return new LiveAppCredentialsProvider();
    }

    /**
     * Fonts from the assets, else fetched from the server and kept in the cache folder "fonts".
     */
    @Override
    public synchronized AbstractFontProvider getFontProvider() {
        // The method is synchronized, so only one provider is built. The LiveFontProvider and the
        // NetworkFontsProvider receive the same disk cache instance, which points at "fonts" under
        // the app's cache directory.
        if (fontProvider == null) {
            FontsDiskCache diskCache = new FontsDiskCache(new File(getApplicationContext().getCacheDir(), "fonts"));
            fontProvider = new LiveFontProvider(getApplicationContext(), new FontsMemoryCache(), diskCache,
                    new NetworkFontsProvider(getRequestor(), diskCache));
        }
        return fontProvider;
    }

    //Creation
    //-----------------------------------------------------------------------------------------------------------------

    private ProcessorUrlProvider createProcessorUrlProvider() {
        return new LiveProcessorUrlProvider();
    }

    @Override
    public boolean isTrialAndExpired() {
        // Live apps never report themselves as expired trials.
        return false;
    }

    @Override
    public boolean shouldReloadAfterLoginChange(UserLoginInfo newUserInfo) {
        // Any login change asks for a reload, whoever the new user is.
        return true;
    }
}
