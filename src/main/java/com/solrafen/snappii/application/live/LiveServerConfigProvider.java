/*
 * Requests the live app's config from the server. The command carries device id, device type, the
 * branch as "appState" and an optional iTunes version. The version is fetched for the same branch.
 * LiveBuilder adds its two extra parameters only when they hold a value.
 */
package com.solrafen.snappii.application.live;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.application.configloader.ServerConfigProvider;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAppConfigCommand;
import com.solrafen.snappii.utils.Utils;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LiveServerConfigProvider extends ServerConfigProvider {

    /**
     * The constructor always overwrites this default.
     */
    private int appBranch = 0;

    public LiveServerConfigProvider(NewSnappiiRequestor requestor, long appDbId, @Nullable String iTunesVersion, boolean isPreview, int appBranch) {
        super(requestor, appDbId, iTunesVersion, isPreview);
        this.appBranch = appBranch;
    }

    @NonNull
    @Override
    @WorkerThread
    protected GetAppConfigCommand createServerCommand() {
        // appBranch is boxed into a non-null Integer, so "appState" is always sent, even when the
        // branch is 0.
        return new LiveBuilder(getAppDbId())
                .setDeviceId(Utils.getDeviceId())
                .setDeviceType(Utils.getDeviceType())
                .setAppState(appBranch)
                .setITunesVersion(getiTunesVersion())
                .buildCommand();
    }

    @NonNull
    @Override
    @WorkerThread
    public ConfigVersion getVersion() {
        // Delegates to ServerConfigProvider and adds only the worker-thread annotation.
        return super.getVersion();
    }

    @NonNull
    @Override
    @WorkerThread
    protected ConfigVersion requestAppVersionFromServer() throws IOException {
        return getRequestor().getAppVersion(getAppDbId(), appBranch);
    }

    /**
     * Public and static so the builder can be used without a provider instance.
     */
    public static class LiveBuilder extends GetAppConfigCommand.Builder<LiveBuilder> {
        private Integer appState;
        private String iTunesVersion;

        public LiveBuilder(long appId) {
            super(appId);
        }

        public LiveBuilder setITunesVersion(String iTunesVersion) {
            this.iTunesVersion = iTunesVersion;
            return getThis();
        }

        public LiveBuilder setAppState(Integer appState) {
            this.appState = appState;
            return getThis();
        }


        @NonNull
        @Override
        public GetAppConfigCommand buildCommand() {
            GetAppConfigCommand command = super.buildCommand();

            Map<String, Object> params = command.getParams();
            // isNotEmpty skips both null and "", so neither case adds an "iTunesVersion" key.
            if (StringUtils.isNotEmpty(iTunesVersion)) {
                params.put("iTunesVersion", iTunesVersion);
            }

            // Only a null state is left out. A 0 is still sent.
            if (appState != null) {
                params.put("appState", appState);
            }

            return command;
        }

        @NonNull
        @Override
        public LiveBuilder getThis() {
            return this;
        }
    }
}
