/*
 * Base for configs fetched from the app server. Subclasses build the config request and ask the
 * server for the version, while this class runs the request through the shared requestor and
 * caches the version. getVersion catches IOException and returns null, and loadConfig then falls
 * back to the bundled config. Only a non-null version is cached, so a failed ask is tried again on
 * the next call.
 */
package com.solrafen.snappii.application.configloader;

import androidx.annotation.WorkerThread;

import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAppConfigCommand;

import java.io.IOException;

import timber.log.Timber;

/**
 * The config on the app server. Its version is asked once; when the server can't be asked the
 * version is null.
 */
public abstract class ServerConfigProvider extends ConfigProvider {

    private final NewSnappiiRequestor requestor;
    private final long appDbId;
    private final String iTunesVersion;
    private ConfigVersion version;

    public ServerConfigProvider(NewSnappiiRequestor requestor, long appDbId, String iTunesVersion, boolean isPreview) {
        this.requestor = requestor;
        this.appDbId = appDbId;
        this.iTunesVersion = iTunesVersion;
    }

    protected abstract GetAppConfigCommand createServerCommand();

    protected abstract ConfigVersion requestAppVersionFromServer() throws IOException;

    @Override
    @WorkerThread
    public ConfigVersion getVersion() {
        if (version == null) {
            try {
                version = requestAppVersionFromServer();
            } catch (IOException e) {
                // Only IOException is caught; other failures from the subclass propagate to the
                // caller.
                Timber.e(e, "The config's version could not be asked");
            }
        }
        return version;
    }

    @Override
    @WorkerThread
    public String getConfig() throws Exception {
        // Not cached: each call sends a new request to the server.
        return requestor.execute(createServerCommand());
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    public long getAppDbId() {
        return appDbId;
    }

    public String getiTunesVersion() {
        return iTunesVersion;
    }
}
