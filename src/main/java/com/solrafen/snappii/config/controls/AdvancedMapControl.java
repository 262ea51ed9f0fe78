package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;

/**
 * A map of a data source's rows: a marker for each row at its location ("locationFieldId", the
 * field holding "latitude, longitude" as a location input writes it).
 */
public class AdvancedMapControl extends AdvancedControl {
    private FieldId locationFieldId;

    public AdvancedMapControl(SnappiiButton button) {
        super(button);
    }

    @Override
    public void parseFromJson(JsonObject json, Gson gson, Config config) {
        // The base control's settings come first, from the same json.
        super.parseFromJson(json, gson, config);
        // The key is optional; without it the location field stays null, and callers must allow
        // for that.
        if (json.has("locationFieldId")) {
            locationFieldId = FieldId.parseFromJson(json.get("locationFieldId"));
        }
    }

    public FieldId getLocationFieldId() {
        return locationFieldId;
    }
}
