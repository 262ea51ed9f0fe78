/*
 * Base loader for live apps, tied to a LiveAppModule. The module supplies the user identity and
 * the requestor, and it receives the loaded AppInfo. Subclasses supply only getAppId. The command
 * asks for that app as the current user.
 */
package com.solrafen.snappii.application.live;

import androidx.annotation.NonNull;

import com.solrafen.snappii.application.AbstractAppInfoLoader;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAppInfoCommand;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;

abstract class AbstractLiveAppInfoLoader<T extends AppInfo> extends AbstractAppInfoLoader<T> {

    private LiveAppModule<T> appModule;

    AbstractLiveAppInfoLoader(LiveAppModule<T> appModule) {
        this.appModule = appModule;
    }

    @Override
    public GetAppInfoCommand createAppInfoCommand() {
        int userId = getUserInfo().getID();
        long appId = getAppId();
        return new GetAppInfoBuilder(appId, userId).buildCommand();
    }

    @Override
    public void loadAppInfo() throws SnappiiApiException {
        T appInfo = getAppInfo();
        // The info fetched by the inherited getAppInfo is stored on the module, so later readers
        // of the module see it.
        appModule.setAppInfo(appInfo);
    }

    @NonNull
    protected UserLoginInfo getUserInfo() {
        return appModule.getUserCredentialsProvider().getUserInfo();
    }

    @NonNull
    @Override
    protected String getAppKey() {
        // Combines the user and the app: user 7 and app 42 give "7_42".
        return getUserInfo().getID() + "_" + getAppId();
    }

    @Override
    protected NewSnappiiRequestor getRequestor() {
        return appModule.getRequestor();
    }

    protected LiveAppModule<T> getAppModule() {
        return appModule;
    }

    abstract long getAppId();
}
