package com.solrafen.snappii.config.themes;

/**
 * The app's theme as its inputs see it. The config names no input themes of its own, so every
 * input theme name gives one in the app's colours.
 */
public class AppTheme {
    private final AppThemeLite colors;

    public AppTheme(AppThemeLite colors) {
        this.colors = colors;
    }

    /**
     * The name is not read. Each call gives a new theme in the app's background and text colours.
     */
    public InputTheme getInputThemeByName(String name) {
        return new InputTheme(colors.getBackgroundColor(), colors.getForegroundColor());
    }
}
