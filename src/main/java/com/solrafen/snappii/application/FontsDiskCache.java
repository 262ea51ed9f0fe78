package com.solrafen.snappii.application;

import java.io.File;
import java.util.Locale;

/**
 * Font files fetched from the server, kept in a folder under the names the assets use: lowercase,
 * spaces turned into underscores, plus .ttf.
 */
public class FontsDiskCache {

    private final File directory;

    public FontsDiskCache(File directory) {
        this.directory = directory;
        // The result is not checked; an existing folder is fine.
        directory.mkdirs();
    }

    /**
     * Where the font's file is kept, whether it is there yet or not.
     */
    public File getFile(String fontName) {
        // For example, "Open Sans" gives open_sans.ttf. Locale.US keeps the lowercasing the same
        // under every device locale.
        return new File(directory, fontName.replace(" ", "_").toLowerCase(Locale.US) + ".ttf");
    }

    /**
     * The font's file; null when it is not kept.
     */
    public File get(String fontName) {
        File file = getFile(fontName);
        // Null also when the path is a folder.
        return file.isFile() ? file : null;
    }
}
