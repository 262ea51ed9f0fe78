package com.solrafen.snappii.application.configloader;

/**
 * A source of the app's config and of its version.
 */
public abstract class ConfigProvider {

    /**
     * May be null, as for a server that can't be asked; loadConfig then takes the bundled config.
     */
    public abstract ConfigVersion getVersion();

    public abstract String getConfig() throws Exception;

    public abstract boolean isRemote();
}
