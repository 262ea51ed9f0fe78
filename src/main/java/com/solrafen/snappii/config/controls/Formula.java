package com.solrafen.snappii.config.controls;

/**
 * A formula text; an inverted formula's boolean result is negated (hide instead of show, disable
 * instead of enable).
 */
public class Formula {
    private String formula;
    /**
     * False by default, so a formula is not negated unless setInverted(true) is called.
     */
    private boolean inverted;

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
