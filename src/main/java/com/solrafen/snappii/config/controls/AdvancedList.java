package com.solrafen.snappii.config.controls;

/**
 * A list of a data source's rows.
 */
public class AdvancedList extends AdvancedControl {

    /**
     * A list adds no settings of its own to the base control.
     */
    public AdvancedList(SnappiiButton button) {
        super(button);
    }
}
