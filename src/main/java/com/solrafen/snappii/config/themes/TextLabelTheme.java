package com.solrafen.snappii.config.themes;

public class TextLabelTheme {
    private String fontName;

    public String getFontName() {
        return fontName;
    }
}
