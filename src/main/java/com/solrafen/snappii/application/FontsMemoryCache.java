/*
 * Holds typefaces by font name in memory for as long as the process lives.
 */
package com.solrafen.snappii.application;

import android.graphics.Typeface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fonts loaded in this run, by name.
 */
public class FontsMemoryCache {

    /**
     * A ConcurrentHashMap, so several threads may put and get at once; it throws on a null name or
     * typeface.
     */
    private final Map<String, Typeface> typefaces = new ConcurrentHashMap<>();

    public void put(String fontName, Typeface typeface) {
        typefaces.put(fontName, typeface);
    }

    public Typeface get(String fontName) {
        return typefaces.get(fontName);
    }
}
