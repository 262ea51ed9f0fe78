package com.solrafen.snappii;

import android.app.Application;
import android.content.Context;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.configloader.AssetsConfigProvider;
import com.solrafen.snappii.application.configloader.ConfigProvider;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.application.live.LiveAppModule;
import com.solrafen.snappii.application.live.LiveServerConfigProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.network.NewSnappiiRequestor;

import androidx.annotation.WorkerThread;

import timber.log.Timber;

/**
 * The app: its module of services, and the config once it is loaded.
 */
public class SnappiiApplication extends Application {

    private static SnappiiApplication instance;

    private LiveAppModule<AppInfo> appModule;
    private Config config;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        appModule = new LiveAppModule<>(this, NewSnappiiRequestor.getSharedInstance(),
                new AppLoadRequest(getResources().getInteger(R.integer.appBranch)));
        DataSourceManager.getInstance().init(this);
    }

    public static SnappiiApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Config getConfig() {
        return instance.config;
    }

    public SnappiiAppModule getAppModule() {
        return appModule;
    }

    public UserLoginInfo getUserInfo() {
        return appModule.getUserCredentialsProvider().getUserInfo();
    }

    public String getProcessorUrl() {
        return appModule.getProcessorUrlProvider().getProcessorUrl();
    }

    /**
     * Loads the config from the server when the server's version is newer than the bundled
     * one, else the bundled config, and makes it the app's config.
     */
    @WorkerThread
    public Config loadConfig() throws Exception {
        ConfigProvider bundled = new AssetsConfigProvider(this);
        ConfigProvider server = new LiveServerConfigProvider(appModule.getRequestor(), appModule.getAppId(),
                appModule.getVersionName(), false, appModule.getAppLoadRequest().getBranch());
        ConfigVersion serverVersion = server.getVersion();
        ConfigProvider provider = serverVersion != null && serverVersion.isNewer(bundled.getVersion()) ? server : bundled;
        config = ConfigParser.parse(provider.getConfig());
        return config;
    }
}
