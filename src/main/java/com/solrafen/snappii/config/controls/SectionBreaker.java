/*
 * A divider control that adds no fields.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

public class SectionBreaker extends SnappiiButton {
    public SectionBreaker(SnappiiButton button) {
        super(button);
    }

    /**
     * Ignores its JSON, so no settings are read for a section breaker.
     */
    public void parseFromJson(JsonObject json) {
    }
}
