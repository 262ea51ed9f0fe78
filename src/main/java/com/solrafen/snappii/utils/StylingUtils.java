package com.solrafen.snappii.utils;

import android.graphics.Typeface;

import com.solrafen.snappii.SnappiiApplication;

/**
 * Looks and styles shared by the views.
 */
public class StylingUtils {

    /**
     * The first of the named fonts that the app has; null (the default font) when it has none.
     */
    public static Typeface getTypeFaceOneOf(String... fontNames) {
        for (String fontName : fontNames) {
            // Names are tried in order, and a null name, or one with no typeface, is passed over.
            Typeface typeface = fontName == null ? null
                    : SnappiiApplication.getInstance().getAppModule().getFontProvider().getTypeface(fontName);
            if (typeface != null) {
                return typeface;
            }
        }
        return null;
    }
}
