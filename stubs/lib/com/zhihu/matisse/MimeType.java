package com.zhihu.matisse;

/**
 * Stand-in for Matisse (not served): the kinds of files to pick, as the picker's MIME type.
 */
public class MimeType {

    /**
     * Matisse gives a Set of MimeType here, not a string.
     */
    public static String ofImage() {
        return "image/*";
    }
}
