package com.solrafen.snappii.utils;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return new File(path).isFile();
    }

    /**
     * The extension of the file a path or URL names, without the dot; "" when it has none.
     */
    public static String getFileExtension(String path) {
        String name = path.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
