/*
 * Supplies fonts from the assets "fonts" folder first and hands the rest to a network provider,
 * using the memory and disk caches of AbstractFontProvider. A font name maps to a file by
 * replacing spaces with underscores, lowercasing with Locale.US and adding ".ttf". For example,
 * "Open Sans" becomes "fonts/open_sans.ttf". loadFonts puts asset fonts straight into the memory
 * cache. loadFromDiskCache checks the assets before the disk cache.
 */
package com.solrafen.snappii.application.live;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.collect.Lists;
import com.solrafen.snappii.application.AbstractFontProvider;
import com.solrafen.snappii.application.FontsDiskCache;
import com.solrafen.snappii.application.FontsMemoryCache;
import com.solrafen.snappii.application.FontsProvider;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class LiveFontProvider extends AbstractFontProvider {

    private static String FONTS_ASSETS_DIRECTORY = "fonts";

    private final FontsMemoryCache memoryCache;
    private Context applicationContext;

    private FontsProvider networkFontProvider;

    public LiveFontProvider(Context applicationContext, FontsMemoryCache memoryCache, FontsDiskCache diskCache, FontsProvider networkFontProvider) {
        super(memoryCache, diskCache);
        this.memoryCache = memoryCache;
        this.applicationContext = applicationContext;
        this.networkFontProvider = networkFontProvider;
    }

    @WorkerThread
    @Override
    protected void loadFonts(Collection<String> fontNames, FontsMemoryCache memoryCache, FontsDiskCache diskCache) {
        // Collecting the missing names in a Set means a name repeated in the input is requested
        // only once.
        Set<String> notDownloadedApplicationFonts = new HashSet<>();
        AssetManager assetManager = applicationContext.getAssets();
        for (String fontName : fontNames) {
            Typeface typeface = loadFontFromAsset(fontName, assetManager);
            if (typeface != null) {
                memoryCache.put(fontName, typeface);
            } else {
                notDownloadedApplicationFonts.add(fontName);
            }
        }

        // The network provider is called once, with the whole batch, and only when a font is
        // missing and a provider was given.
        if (!notDownloadedApplicationFonts.isEmpty()) {
            if (networkFontProvider != null) {
                networkFontProvider.load(notDownloadedApplicationFonts);
            }
        }
    }

    @Nullable
    private Typeface loadFontFromAsset(String fontName, AssetManager assetManager) {
        Typeface typeface = null;
        String canonizedFontName = getFontFileName(fontName);
        boolean hasFont = assetsHasFont(assetManager, canonizedFontName);
        if (hasFont) {
            typeface = Typeface.createFromAsset(assetManager, getFontAssetsPath(canonizedFontName));
        }
        return typeface;
    }

    private String canonicalizeFontName(String fontName) {
        // Locale.US keeps lowercasing the same on every device, whatever the user's locale rules
        // say about letters such as "I".
        return fontName.replace(" ", "_").toLowerCase(Locale.US);
    }

    private boolean assetsHasFont(AssetManager assetManager, String font) {
        boolean hasFont = false;

        try {
            // The folder is listed again on each lookup. An IOException counts as "not found", so
            // that font falls through to the next source.
            String[] assetsList = assetManager.list(FONTS_ASSETS_DIRECTORY);
            List<String> assets = Lists.newArrayList(assetsList);
            // The match is exact and case-sensitive, so bundled files must already be stored
            // lowercase with underscores.
            hasFont = assets.contains(font);
        } catch (IOException e) {
        }

        return hasFont;
    }

    private String getFontFileName(String fontName) {
        return canonicalizeFontName(fontName) + ".ttf";
    }

    private String getFontAssetsPath(String fontName) {
        return FONTS_ASSETS_DIRECTORY + File.separator + fontName;
    }

    @Nullable
    @Override
    protected Typeface loadFromDiskCache(String typefaceName) {
        // A bundled copy takes priority over any disk-cached copy. A font found here is also put
        // into the memory cache.
        Typeface typeface = loadFontFromAsset(typefaceName, applicationContext.getAssets());
        if (typeface != null) {
            memoryCache.put(typefaceName, typeface);
            return typeface;
        }
        // The base disk-cache lookup runs only when the assets lack the font.
        return super.loadFromDiskCache(typefaceName);
    }
}
