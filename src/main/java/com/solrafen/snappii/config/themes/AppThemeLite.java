package com.solrafen.snappii.config.themes;

import android.graphics.Color;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.parsers.ColorParser;

/**
 * The app's colours ("appTheme" in the config): the text on its screens and their background,
 * the list rows' backgrounds and headers, and the font texts use when a control names none.
 */
public class AppThemeLite {
    /**
     * These defaults stay when "appTheme" or one of its colours is missing.
     */
    private int foregroundColor = Color.rgb(33, 33, 33);
    private int backgroundColor = Color.WHITE;
    /**
     * The list row colours are never read from the config, so rows alternate white and light grey.
     */
    private int listBackgroundColor = Color.WHITE;
    private int listAltBackgroundColor = Color.rgb(245, 245, 245);

    public static AppThemeLite parse(JsonObject json) {
        AppThemeLite theme = new AppThemeLite();
        // The json object is null when the config has no "appTheme".
        if (json != null && json.has("foregroundColor")) {
            theme.foregroundColor = ColorParser.jsonToColor(json.getAsJsonObject("foregroundColor"));
        }
        if (json != null && json.has("backgroundColor")) {
            theme.backgroundColor = ColorParser.jsonToColor(json.getAsJsonObject("backgroundColor"));
        }
        return theme;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The colour of the texts that head a list's items: the theme's text colour.
     */
    public int getListHeaderColor() {
        return foregroundColor;
    }

    /**
     * The font the app's texts use when a control names none: the config's theme names none, so
     * null (the system's).
     */
    public String getGlobalFont() {
        return null;
    }

    /**
     * The backgrounds of a list's rows, in turn.
     */
    public int getListBackgroundColor() {
        return listBackgroundColor;
    }

    public int getListAltBackgroundColor() {
        return listAltBackgroundColor;
    }
}
