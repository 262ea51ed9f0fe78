/*
 * A form input for recording audio; its maximum duration and record quality come through setters
 * after either constructor has built it.
 */
package com.solrafen.snappii.config.controls;

public class AudioInput extends FormInput {
    private int maxDuration;
    private RecordQuality recordQuality;

    public AudioInput(SnappiiButton button) {
        super(button);
    }

    public AudioInput() {
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }
}
