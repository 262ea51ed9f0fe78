/*
 * A form input with a maximum duration (0 until set), a record quality and a thumbnail field id,
 * all write-only here; it can be built empty or from a parsed button.
 */
package com.solrafen.snappii.config.controls;

public class VideoInput extends FormInput {
    private int maxDuration;
    private RecordQuality recordQuality;
    private String thumbnailFieldId;

    public VideoInput(SnappiiButton button) {
        super(button);
    }

    public VideoInput() {
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }

    public void setThumbnailFieldId(String thumbnailFieldId) {
        this.thumbnailFieldId = thumbnailFieldId;
    }
}
