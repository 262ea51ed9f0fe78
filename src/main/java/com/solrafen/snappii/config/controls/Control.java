package com.solrafen.snappii.config.controls;

import java.util.List;

/**
 * A configured element of the app: a tab, a screen, a button or an input.
 */
public interface Control {

    /**
     * The two ways a control can be shown: as a tab or as a page.
     */
    enum ControlView {
        TAB, PAGE
    }

    String getControlId();

    String getName();

    String getTitle();

    ControlType getControlType();

    List<Control> getControls();

    List<SnappiiPage> getPages();

    /**
     * True when this control only opens another one (its wrapped control).
     */
    boolean isControlContainer();

    /**
     * The control this one opens; it goes with isControlContainer.
     */
    Control getWrappedControl();

    String getLinkedControlId();

    /**
     * The control with that id on this control's pages, nested ones included; null if none.
     */
    Control getControlByControlId(String controlId);

    boolean isSharingEnabled();
}
