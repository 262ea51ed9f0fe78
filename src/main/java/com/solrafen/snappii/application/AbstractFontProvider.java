package com.solrafen.snappii.application;

import android.graphics.Typeface;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.util.Collection;

/**
 * The app's fonts by name: loads the fonts the config names, then gives each from memory, else
 * from the disk cache.
 */
public abstract class AbstractFontProvider {

    private final FontsMemoryCache memoryCache;
    private final FontsDiskCache diskCache;

    public AbstractFontProvider(FontsMemoryCache memoryCache, FontsDiskCache diskCache) {
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
    }

    /**
     * Loads on the calling thread, which must not be the main thread.
     */
    @WorkerThread
    public void loadFonts(Collection<String> fontNames) {
        loadFonts(fontNames, memoryCache, diskCache);
    }

    /**
     * getTypeface finds only the fonts put in the memory cache or whose files are in the disk
     * cache.
     */
    protected abstract void loadFonts(Collection<String> fontNames, FontsMemoryCache memoryCache, FontsDiskCache diskCache);

    /**
     * The font of that name; null when it was not loaded.
     */
    @Nullable
    public Typeface getTypeface(String fontName) {
        Typeface typeface = memoryCache.get(fontName);
        return typeface != null ? typeface : loadFromDiskCache(fontName);
    }

    @Nullable
    protected Typeface loadFromDiskCache(String typefaceName) {
        File file = diskCache.get(typefaceName);
        if (file == null) {
            return null;
        }
        // Kept in memory, so the next call for this name does not read the file again.
        Typeface typeface = Typeface.createFromFile(file);
        memoryCache.put(typefaceName, typeface);
        return typeface;
    }
}
