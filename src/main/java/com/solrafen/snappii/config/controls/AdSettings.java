package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * Whether a banner ad is shown with a control. The app has no ad service: the setting is kept
 * and nothing shows an ad.
 */
public class AdSettings {
    private final boolean showAds;

    private AdSettings(boolean showAds) {
        this.showAds = showAds;
    }

    public static AdSettings parse(JsonObject json) {
        // Only the number 1 turns ads on; a missing key or any other number leaves them off.
        return new AdSettings(json.has("showAds") && json.get("showAds").getAsInt() == 1);
    }
}
