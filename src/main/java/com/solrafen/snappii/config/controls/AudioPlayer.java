/*
 * A button that plays audio, either from a fixed media URL or from a media field id, both filled
 * by setters after construction.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class AudioPlayer extends SnappiiButton {
    private String mediaFieldId;
    private String mediaUrl;

    public AudioPlayer(SnappiiButton button, JsonObject json) {
        super(button);
    }

    public void setMediaFieldId(String mediaFieldId) {
        this.mediaFieldId = mediaFieldId;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
