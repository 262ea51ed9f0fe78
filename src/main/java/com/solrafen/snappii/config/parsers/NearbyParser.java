/*
 * Makes the full-screen nearby map under the configured control id and title, and moves the button
 * that opens it to a new id from Utils.guid().
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.utils.Utils;

/**
 * Builds the full-screen map of nearby places that a map button or map tab opens.
 */
public class NearbyParser {

    public static MapNearbyControl parse(JsonObject json, SnappiiButton button, String controlId, String title,
                                         String locationFieldId, Config config) {
        MapNearbyControl map = new MapNearbyControl(controlId);
        map.setControlType(ControlType.FULL_SCREEN);
        map.setTitle(title);
        // Only the button's id changes; the map keeps controlId.
        button.setControlId(Utils.guid());
        return map;
    }
}
