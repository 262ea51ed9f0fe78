/*
 * Holds one formula, its goal, its control and the control ids it reads, none of them changed
 * after construction; with no equals or hashCode, sets compare calculations by identity.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.config.controls.Control;

import java.util.Set;

/**
 * One formula of a control, with the control ids it reads.
 */
public class Calculation {
    private final Control control;
    private final CalculationGoal goal;
    private final String formula;
    private final boolean inverted;
    /**
     * Control ids the formula references, kept as given, so whoever builds the calculation decides
     * their order and contents.
     */
    private final Set<String> dependencies;

    public Calculation(Control control, CalculationGoal goal, String formula, boolean inverted, Set<String> dependencies) {
        this.control = control;
        this.goal = goal;
        this.formula = formula;
        this.inverted = inverted;
        this.dependencies = dependencies;
    }

    public Control getControl() {
        return control;
    }

    public CalculationGoal getGoal() {
        return goal;
    }

    public String getFormula() {
        return formula;
    }

    /**
     * A condition whose result is negated (hide, disable).
     */
    public boolean isInverted() {
        return inverted;
    }

    public Set<String> getDependencies() {
        return dependencies;
    }
}
