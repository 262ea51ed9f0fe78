package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class DSCalculatedField extends SnappiiButton {
    private final String dsFieldType;

    public DSCalculatedField(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        // A missing dsFieldType gives an empty string, never null, so callers can compare it
        // directly.
        dsFieldType = json.has("dsFieldType") ? json.get("dsFieldType").getAsString() : "";
    }

    /**
     * The kind of the data source field it shows; "datasourceitem" for a whole row.
     */
    public String getDsFieldType() {
        return dsFieldType;
    }
}
