/*
 * Copies a parsed button and adds where the media and its thumbnail come from, each as a fixed URL
 * or a field id. The values are stored as given with no getters, and nothing here chooses between
 * the URL and the field id.
 */
package com.solrafen.snappii.config.controls;

public class VideoPlayer extends SnappiiButton {
    private String mediaFieldId;
    private String mediaUrl;
    private String thumbnailFieldId;
    private String thumbnailUrl;

    public VideoPlayer(SnappiiButton button) {
        super(button);
    }

    public void setMediaFieldId(String mediaFieldId) {
        this.mediaFieldId = mediaFieldId;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setThumbnailFieldId(String thumbnailFieldId) {
        this.thumbnailFieldId = thumbnailFieldId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
