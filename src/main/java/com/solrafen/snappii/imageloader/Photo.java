package com.solrafen.snappii.imageloader;

import com.solrafen.snappii.values.SPhotoSetValue;

/**
 * A photo of a photo set as Glide loads it (see SnappiiGlideModule).
 */
public class Photo {
    private final SPhotoSetValue.PhotoItem item;

    public Photo(SPhotoSetValue.PhotoItem item) {
        this.item = item;
    }

    /**
     * Glide loads the photo by this value through its String loader.
     */
    public String getUrl() {
        return item.getUrl();
    }
}
