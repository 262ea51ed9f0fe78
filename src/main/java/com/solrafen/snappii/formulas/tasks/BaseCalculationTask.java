package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.math.RoundingMode;
import java.util.Map;

import timber.log.Timber;

/**
 * Calculates one formula of a control against a form's values. A formula names the form's
 * controls in angle brackets, by id, name or field id (the lookup maps each to a control id);
 * "<parentfield.x>" names a control of the form that holds this one, and "<user.…>" the signed-in
 * user.
 */
public abstract class BaseCalculationTask {

    private final Calculation calculation;
    private final Map<String, String> controlIdsLookup;
    private final SFormValue formValue;
    private final boolean notRecalculateParent;
    private final Integer itemIndex;

    BaseCalculationTask(Calculation calculation, Map<String, String> controlIdsLookup, SFormValue formValue,
                        boolean notRecalculateParent, Integer itemIndex) {
        this.calculation = calculation;
        this.controlIdsLookup = controlIdsLookup;
        this.formValue = formValue;
        this.notRecalculateParent = notRecalculateParent;
        this.itemIndex = itemIndex;
    }

    abstract boolean canBeCalculated(CalculationGoal calculationGoal);

    abstract SValue recalculate(String formula, Control control, String controlId);

    /**
     * The control's new value from its formula, put into the form's values.
     */
    public static SValue calculateValue(Calculation calculation, Map<String, String> controlIdsLookup, SFormValue formValue) {
        // Null, not the old value, when this task says the goal can't be calculated; callers must
        // handle null.
        BaseCalculationTask task = new SimpleCalculationTask(calculation, controlIdsLookup, formValue, false, null);
        Control control = calculation.getControl();
        return task.canBeCalculated(calculation.getGoal())
                ? task.recalculate(calculation.getFormula(), control, control.getControlId()) : null;
    }

    /**
     * A formula's result as text.
     */
    public static String calculateText(Calculation calculation, Map<String, String> controlIdsLookup, SFormValue formValue) {
        // The result goes only to the caller; unlike calculateValue, no goal is checked.
        return new SimpleCalculationTask(calculation, controlIdsLookup, formValue, false, null)
                .recalculate(calculation.getFormula(), DataType.TEXT);
    }

    /**
     * A condition's result, negated for an inverted condition; a formula that fails counts as
     * false before it is negated.
     */
    public static boolean calculateCondition(Calculation calculation, Map<String, String> controlIdsLookup, SFormValue formValue) {
        boolean result;
        try {
            // Unknown fields and unreadable formulas throw FormulaException, a RuntimeException,
            // which is caught below.
            result = FormulaEvaluator.isTrue(FormulaEvaluator.evaluate(calculation.getFormula(),
                    new SimpleCalculationTask(calculation, controlIdsLookup, formValue, false, null)::resolve));
        } catch (RuntimeException e) {
            Timber.e(e, "Formula %s", calculation.getFormula());
            result = false;
        }
        // Works as exclusive or: an inverted condition that fails to evaluate counts as true.
        return result != calculation.isInverted();
    }

    /**
     * The formula's result as text of the type: numbers without trailing zeros, currency with two
     * decimals; empty when the formula fails.
     */
    String recalculate(String formula, DataType type) {
        try {
            Object result = FormulaEvaluator.evaluate(formula, this::resolve);
            if (type == DataType.CURRENCY) {
                // Rounds half up to cents, e.g. 2.005 gives "2.01"; an empty result gives "0.00".
                return FormulaEvaluator.toNumber(result).setScale(2, RoundingMode.HALF_UP).toPlainString();
            }
            if (type == DataType.NUMBER) {
                // Drops trailing zeros, e.g. "2.50" gives "2.5" and 100 gives "100", not "1E+2".
                return FormulaEvaluator.format(FormulaEvaluator.toNumber(result));
            }
            // Texts come back as they are; booleans become "true" or "false".
            return FormulaEvaluator.format(result);
        } catch (RuntimeException e) {
            Timber.e(e, "Formula %s", formula);
            return "";
        }
    }

    /**
     * Gives null for a name the lookup lacks, so the evaluator reports an unknown field; an empty
     * value gives "", which arithmetic counts as 0.
     */
    String resolve(String reference) {
        if (reference.startsWith("user.")) {
            // The evaluator has stripped the brackets, so they are put back before the user tags
            // are replaced.
            return UserLoginInfo.replaceUserTags("<" + reference + ">", SnappiiApplication.getInstance().getUserInfo());
        }
        SFormValue values = formValue;
        String name = reference;
        if (reference.startsWith("parentfield.")) {
            // Parent names go through the same lookup; with no parent form, the reference counts
            // as unknown.
            values = formValue.getParentValue();
            name = reference.substring("parentfield.".length());
        }
        String controlId = controlIdsLookup.get(name);
        if (values == null || controlId == null) {
            return null;
        }
        SValue value = values.getValueByControlId(controlId);
        return value == null || value.isEmpty() ? "" : value.getTextValue();
    }

    SFormValue getFormValue() {
        return formValue;
    }

    boolean isNotRecalculateParent() {
        return notRecalculateParent;
    }
}
