package com.solrafen.snappii.application.live;

import com.solrafen.snappii.application.AppInfo;

/**
 * What the server tells about a customized app: its template's version and store version, and
 * the user's copy of the template (null when the user has none).
 */
public class CustomizedAppInfo extends AppInfo {

    private long version;
    private String iTunesVersion;
    private CustomizedApp customizedApp;

    /**
     * The template's version.
     */
    public long getVersion() {
        return version;
    }

    public String getITunesVersion() {
        return iTunesVersion;
    }

    /**
     * Null when the user has no copy of the template.
     */
    public CustomizedApp getCustomizedApp() {
        return customizedApp;
    }
}
