/*
 * Three recording quality levels, parsed from text.
 */
package com.solrafen.snappii.config.controls;

public enum RecordQuality {
    LOW, MEDIUM, HIGH;

    /**
     * Matches names without regard to case, so "high" gives HIGH. Null or unknown text gives
     * MEDIUM.
     */
    public static RecordQuality fromString(String name) {
        for (RecordQuality quality : values()) {
            if (quality.name().equalsIgnoreCase(name)) {
                return quality;
            }
        }
        return MEDIUM;
    }
}
