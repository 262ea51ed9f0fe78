/*
 * Copies a parsed button and adds a data source id that is set only through its setter; fromJson
 * reads nothing and leaves the button unchanged.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class StopTrackingButton extends SnappiiButton {
    private int datasourceId;

    public StopTrackingButton(SnappiiButton button) {
        super(button);
    }

    public void setDatasourceId(int datasourceId) {
        this.datasourceId = datasourceId;
    }

    public void fromJson(JsonObject json, Config config) {
    }
}
