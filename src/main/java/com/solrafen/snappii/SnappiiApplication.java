package com.solrafen.snappii;

import android.app.Application;
import android.content.Context;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.configloader.AssetsConfigProvider;
import com.solrafen.snappii.application.configloader.BranchedServerConfigProvider;
import com.solrafen.snappii.application.configloader.ConfigProvider;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.application.live.CustomAppInfoLoader;
import com.solrafen.snappii.application.live.CustomizableCrashReportDataMaker;
import com.solrafen.snappii.application.live.CustomizedAppModule;
import com.solrafen.snappii.application.live.LiveAppModule;
import com.solrafen.snappii.application.live.LiveServerConfigProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.gcm.RegistrationIntentService;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.UserLogoutCommand;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.submit.SubmissionQueue;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;

import androidx.annotation.WorkerThread;

import io.reactivex.schedulers.Schedulers;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The app: its module of services, and the config once it is loaded.
 */
public class SnappiiApplication extends Application {

    /**
     * Set in onCreate, so getInstance, getContext and getFormManager have no instance to use
     * before the application is created.
     */
    private static SnappiiApplication instance;

    private final FormManager formManager = new FormManager();
    /**
     * The loaded config; null until it is loaded.
     */
    public static Config config;

    private LiveAppModule<? extends AppInfo> appModule;
    private PurchasesInfo purchasesInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The config stays null in each new process until loadConfig parses one.
        config = null;
        // A tree is planted only when none is planted yet, so every log line is written once.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // The branch comes from the integer resource appBranch.
        AppLoadRequest loadRequest = new AppLoadRequest(getResources().getInteger(R.integer.appBranch));
        // Only a parent app id above 0 makes a customized module; 0, the default, gives a plain
        // live module.
        appModule = CustomizedAppModule.readParentAppId(this) > 0
                ? new CustomizedAppModule(this, NewSnappiiRequestor.getSharedInstance(), loadRequest)
                : new LiveAppModule<>(this, NewSnappiiRequestor.getSharedInstance(), loadRequest);
        DataSourceManager.getInstance().init(this);
        SubmissionQueue.init(this);
    }

    public static SnappiiApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Config getConfig() {
        return config;
    }

    public static FormManager getFormManager() {
        return instance.formManager;
    }

    public static AppThemeLite getAppTheme() {
        // Before the config is loaded, callers get a default theme, never null.
        return config != null ? config.getAppTheme() : new AppThemeLite();
    }

    public SnappiiAppModule getAppModule() {
        return appModule;
    }

    public UserLoginInfo getUserInfo() {
        return appModule.getUserCredentialsProvider().getUserInfo();
    }

    /**
     * Makes another user the app's user; the app is loaded again when the module asks for it.
     */
    public void changeUser(UserLoginInfo newUser) {
        // Compared before the new user is stored; afterwards getUserInfo would return the new
        // user, and the change could not be seen.
        boolean changed = !newUser.equals(getUserInfo());
        appModule.getUserCredentialsProvider().setUserInfo(newUser);
        // Signing in again as the same user stores the user but does not reload the app.
        if (changed && appModule.shouldReloadAfterLoginChange(newUser)) {
            reload();
        }
    }

    /**
     * Signs the user out: the server is told, then nobody is the app's user.
     */
    public void logout() {
        UserLoginInfo user = getUserInfo();
        Config loaded = config;
        // The server is told only when a config gives the app id and a real user is signed in.
        if (loaded != null && !user.isAnonymous()) {
            UserLogoutCommand command = new UserLogoutCommand.Builder(getProcessorUrl())
                    .setUserId(String.valueOf(user.getID()))
                    .setAppId(loaded.getAppId())
                    .setDeviceId(Utils.getDeviceId())
                    .buildCommand();
            // The call runs on an io thread and its result is only logged; signing out goes on
            // whether it succeeds or not.
            SnappiiApiClient.getInstance().execute(command).subscribeOn(Schedulers.io())
                    .subscribe(response -> Timber.d("Logged out"), error -> Timber.e(error, "Logout"));
        }
        // Pushes stop before the user changes. When the change reloads the app, loading the config
        // registers the install again for the empty user.
        unregisterFromPush();
        changeUser(UserLoginInfo.EMPTY_USER);
    }

    /**
     * Starts the app again from its splash screen, which loads the config again.
     */
    public void reload() {
        startActivity(appModule.getAppRestarter().forceStart(this, appModule.getAppLoadRequest()));
    }

    public String getProcessorUrl() {
        return appModule.getProcessorUrlProvider().getProcessorUrl();
    }

    /**
     * Loads the config from the server when the server's version is newer than the bundled
     * one, else the bundled config, and makes it the app's config; a customized app's info is
     * loaded first. With the setting "preview" (preferences "settings") a signed-in user gets the
     * builder's branch of the config. Then the crash reports are told about the app, and the
     * config's fonts are loaded.
     */
    @WorkerThread
    public Config loadConfig() throws Exception {
        CustomizedAppModule customized = appModule instanceof CustomizedAppModule ? (CustomizedAppModule) appModule : null;
        // A failed info load is only logged, so the config still loads.
        if (customized != null) {
            try {
                new CustomAppInfoLoader(customized).loadAppInfo();
            } catch (SnappiiApiException e) {
                Timber.w(e, "The app's info could not be loaded");
            }
        }
        ConfigProvider bundled = new AssetsConfigProvider(this);
        UserLoginInfo user = getUserInfo();
        int branch = appModule.getAppLoadRequest().getBranch();
        // Preview needs a signed-in user; an anonymous user gets the live config even with
        // "preview" on.
        ConfigProvider server = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("preview", false) && !user.isAnonymous()
                ? new BranchedServerConfigProvider(appModule.getRequestor(), appModule.getAppId(), appModule.getVersionName(), user, branch)
                : new LiveServerConfigProvider(appModule.getRequestor(), appModule.getAppId(), appModule.getVersionName(), false, branch);
        ConfigVersion serverVersion = server.getVersion();
        // A null server version, meaning the server could not be asked, and a version that is not
        // newer both give the bundled config.
        ConfigProvider provider = serverVersion != null && serverVersion.isNewer(bundled.getVersion()) ? server : bundled;
        // Set before the steps below, because registerForPush reads the static field.
        config = ConfigParser.parse(provider.getConfig());
        if (customized != null) {
            new CustomizableCrashReportDataMaker(customized, customized.getAppLoadRequest(), customized.getAppInfo()).make();
        }
        appModule.getFontProvider().loadFonts(config.getFonts());
        // Without a purchase config nothing is queried, and purchasesInfo stays null.
        if (config.getPurchaseConfig() != null) {
            queryPurchases();
        }
        registerForPush();
        return config;
    }

    /**
     * Registers this install for the app's pushes, for the user signed in now, when the config is
     * loaded (again after a change of user, when that reloads the app).
     */
    private void registerForPush() {
        // A null app state is sent as an empty string.
        RegistrationIntentService.start(this, config.getAppId(), String.valueOf(getUserInfo().getID()),
                StringUtils.defaultString(config.getAppState()));
    }

    /**
     * Stops the app's pushes to this install (at logout).
     */
    private void unregisterFromPush() {
        RegistrationIntentService.unregister(this, getString(R.string.gcm_defaultSenderId));
    }

    /**
     * The user's purchases and the config's products as the billing service last told them; null
     * until they were queried, and always for an app without a purchase config.
     */
    public PurchasesInfo getPurchasesInfo() {
        return purchasesInfo;
    }

    /**
     * Connects to the billing service and keeps what it tells of the user's purchases. No key is
     * made for this build, so no purchase passes PurchaseHelper's signature check.
     */
    public void queryPurchases() {
        PurchaseHelper helper = new PurchaseHelper(this, null);
        helper.startSetup(setup -> {
            // After a failed setup, the purchases kept earlier stay as they were.
            if (!setup.isSuccess()) {
                Timber.w("Billing not set up: %s", setup);
                return;
            }
            try {
                helper.updatePurchaseInfo((result, inv) -> {
                    Timber.d("Purchases queried: %s", result);
                    if (result.isSuccess()) {
                        // Only a successful query replaces the kept purchases.
                        purchasesInfo = inv;
                    }
                    // The helper is disposed once the query answers, successful or not.
                    helper.disposeWhenFinished();
                });
            } catch (PurchaseHelper.IabAsyncInProgressException e) {
                // Logged only; the kept purchases stay as they were.
                Timber.e(e);
            }
        });
    }
}
