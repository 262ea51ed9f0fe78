/*
 * A label's font: fontName stays null and fontSize 14, as nothing here sets them.
 */
package com.solrafen.snappii.config.themes;

public class TextLabelTheme {
    private String fontName;
    private float fontSize = 14;

    public float getFontSize() {
        return fontSize;
    }

    public String getFontName() {
        return fontName;
    }
}
