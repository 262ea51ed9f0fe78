package com.solrafen.snappii.config.themes;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ColorParser;

/**
 * A control's colours; a colour the config leaves out is null, and the app's theme applies.
 */
public class ButtonTheme {
    private Integer textColor;
    private Integer backgroundColor;

    public static ButtonTheme parseFromJson(JsonObject json, Config config) {
        ButtonTheme theme = new ButtonTheme();
        if (json.has("textColor")) {
            theme.textColor = ColorParser.jsonToColor(json.getAsJsonObject("textColor"));
        }
        if (json.has("backgroundColor")) {
            theme.backgroundColor = ColorParser.jsonToColor(json.getAsJsonObject("backgroundColor"));
        }
        return theme;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }
}
