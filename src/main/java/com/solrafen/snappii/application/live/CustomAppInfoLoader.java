/*
 * Loads CustomizedAppInfo for a customized app, asking the server for the parent app's id. It
 * converts the info to and from JSON with Gson.
 */
package com.solrafen.snappii.application.live;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

public class CustomAppInfoLoader extends AbstractLiveAppInfoLoader<CustomizedAppInfo> {
    public CustomAppInfoLoader(CustomizedAppModule appModule) {
        super(appModule);
    }

    @Override
    protected CustomizedAppInfo fromJson(String json) {
        // The date pattern expects a literal ".0000000" fraction before the zone. toJson uses the
        // same pattern, so written dates read back the same way.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .serializeNulls()
                .create()
                .fromJson(json, CustomizedAppInfo.class);
    }

    @Override
    protected String toJson(@NonNull CustomizedAppInfo appInfo) {
        // serializeNulls is not set here, so null fields are left out of the written JSON.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .create().toJson(appInfo);
    }

    protected CustomizedAppModule getCustomizedAppModule() {
        // The cast holds because the only constructor accepts a CustomizedAppModule.
        return (CustomizedAppModule) getAppModule();
    }

    @Override
    long getAppId() {
        return getCustomizedAppModule().getParentAppId();
    }
}
