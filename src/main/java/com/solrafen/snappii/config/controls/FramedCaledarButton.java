package com.solrafen.snappii.config.controls;

/**
 * A calendar in a form that picks a range of dates; its start and end may be given by formulas.
 */
public class FramedCaledarButton extends CalendarButton {
    private String startFormula = "";
    private String endFormula = "";

    public FramedCaledarButton(SnappiiButton button) {
        super(button);
    }

    public String getStartFormula() {
        return startFormula;
    }

    public String getEndFormula() {
        return endFormula;
    }
}
