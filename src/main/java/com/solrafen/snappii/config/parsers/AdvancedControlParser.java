package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * Builds the controls that show a data source: lists, galleries, maps, calendars, report lists
 * and table selections.
 */
public class AdvancedControlParser {

    public static SnappiiButton parse(String type, JsonObject json, SnappiiButton button, Gson gson, Config config) {
        return button;
    }
}
