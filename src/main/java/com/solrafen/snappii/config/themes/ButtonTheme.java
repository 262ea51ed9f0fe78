package com.solrafen.snappii.config.themes;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * A control's theme; the config's controls give no colours of their own, so the app's theme applies.
 */
public class ButtonTheme {

    /**
     * Reads nothing from the JSON, so every control gets the same empty theme.
     */
    public static ButtonTheme parseFromJson(JsonObject json, Config config) {
        return new ButtonTheme();
    }
}
