package com.solrafen.snappii.config.controls;

/**
 * A calendar in a form that picks a range of dates; the config gives no formulas for its start
 * and end, so both are "".
 */
public class FramedCaledarButton extends CalendarButton {
    /**
     * This class has no setters for these, so the getters return "" rather than null.
     */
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
