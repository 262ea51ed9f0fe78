package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;

/**
 * A control that is built when it is opened, from the config as it is then.
 */
public interface DynamicControl {

    /**
     * Called each time the control is opened. A control that is built once may return itself and
     * ignore the config.
     */
    Control getControl(Config config);

    String getControlId();
}
