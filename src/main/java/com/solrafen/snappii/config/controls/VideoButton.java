/*
 * Unlike most buttons here, it is built from a control id alone, so no settings of a parsed button
 * are copied. The video URL and URL field id are write-only.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class VideoButton extends SnappiiButton {
    private String videoUrl;
    private FieldId urlFieldId;

    public VideoButton(String controlId) {
        setControlId(controlId);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }
}
