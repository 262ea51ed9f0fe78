package com.solrafen.snappii.config.controls;

/**
 * A calendar of a data source's events.
 */
public class CalendarButton extends AdvancedControl {

    public CalendarButton(SnappiiButton button) {
        super(button);
    }
}
