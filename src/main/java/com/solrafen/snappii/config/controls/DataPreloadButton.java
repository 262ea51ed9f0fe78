/*
 * A button with no settings of its own; its constructor passes only the parsed button to its
 * parent.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class DataPreloadButton extends SnappiiButton {
    public DataPreloadButton(SnappiiButton button, JsonObject json, Config config) {
        super(button);
    }
}
