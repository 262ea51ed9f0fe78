package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The screen of one RSS item, shared by every RSS reader.
 */
public class RSSItemControl extends SnappiiButton implements DynamicControl {

    /**
     * The caller gives the id. The screen itself is the same for every reader.
     */
    public RSSItemControl(String controlId) {
        setControlId(controlId);
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }
}
