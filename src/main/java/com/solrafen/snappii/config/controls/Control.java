package com.solrafen.snappii.config.controls;

import java.util.List;

/**
 * A configured element of the app: a tab, a screen, a button or an input.
 */
public interface Control {

    enum ControlView {
        TAB, PAGE
    }

    String getControlId();

    String getName();

    String getTitle();

    ControlType getControlType();

    List<Control> getControls();

    List<SnappiiPage> getPages();
}
