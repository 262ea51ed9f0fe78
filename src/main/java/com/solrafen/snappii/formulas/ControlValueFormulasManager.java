/*
 * Builds, at construction, a lookup from control ids, names and field ids to control ids. It then
 * collects each control's formulas, with the control ids they reference, and sorts them so a value
 * formula comes before any formula that reads it. The recalculate methods walk that one ordered
 * list and call run, which evaluates through BaseCalculationTask against the shared form value and
 * hands each result to the listener for its goal. Listeners must be set before recalculating, or
 * results are computed and dropped; while the enabled flag is false, run does nothing.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.formulas.tasks.BaseCalculationTask;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps a form's formulas up to date: calculated fields, labels bound to a field, defaults made
 * of other fields, and the enable and show conditions of controls. Formulas run in the order of
 * their dependencies; formulas that depend on each other in a circle are left out, and the
 * listener of cyclic dependencies is told of the first one.
 */
public class ControlValueFormulasManager {

    /**
     * Called at most once, from the constructor, with one formula left out as cyclic and its
     * control.
     */
    public interface CyclicDependencyListener {
        void onCyclicDependency(String formula, Control control);
    }

    /**
     * Captures the text between one pair of angle brackets, such as "price" from "<price>*2"; text
     * holding another bracket is not matched.
     */
    private static final Pattern REFERENCE = Pattern.compile("<([^<>]+)>");

    /**
     * In dependency order with cyclic formulas removed; managers built from this one as a
     * prototype share this same list.
     */
    private final List<Calculation> calculations;
    /**
     * A control may be named in a formula by its id, its name or its form field id; a later
     * control with the same name or field id overwrites an earlier one's entry.
     */
    private final Map<String, String> controlIdsLookup;
    /** The form's address inputs, which the payment amount formulas read. */
    private final Set<String> addressIds = new HashSet<>();
    private final SFormValue formValue;
    private ResultHandler.OnValueRecalculatedListener valueListener;
    private ResultHandler.OnDefaultValueRecalculatedListener defaultValueListener;
    private ResultHandler.OnEnableRecalculatedListener enableListener;
    private ResultHandler.OnShowRecalculatedListener showListener;
    private ResultHandler.OnShowListRecalculatedListener showListListener;
    private ResultHandler.OnItemListValueRecalculatedListener itemListValueListener;
    /**
     * While false, run skips every formula and recalculateDependentCalc returns false; stop and
     * setEnabled(false) clear it.
     */
    private boolean enabled = true;
    private String key;

    public ControlValueFormulasManager(List<Control> controls, SFormValue formValue) {
        this(controls, formValue, null);
    }

    public ControlValueFormulasManager(List<Control> controls, SFormValue formValue, CyclicDependencyListener cyclicListener) {
        this.formValue = formValue;
        controlIdsLookup = new HashMap<>();
        for (Control control : controls) {
            controlIdsLookup.put(control.getControlId(), control.getControlId());
            if (control instanceof AddressInput) {
                addressIds.add(control.getControlId());
            }
            if (control.getName() != null) {
                controlIdsLookup.put(control.getName(), control.getControlId());
            }
            if (control instanceof FormInput && ((FormInput) control).getFieldId() != null) {
                controlIdsLookup.put(((FormInput) control).getFieldId().getId(), control.getControlId());
            }
        }
        // The lookup is filled for all controls first, so a formula may reference a control listed
        // after its own.
        List<Calculation> found = new ArrayList<>();
        for (Control control : controls) {
            collect(control, found);
        }
        calculations = order(found, cyclicListener);
    }

    /**
     * A manager for another form value with the same formulas (a row of a list or table).
     */
    public ControlValueFormulasManager(ControlValueFormulasManager prototype, SFormValue formValue) {
        // Shares the prototype's ordered formulas and lookup; listeners start null and enabled
        // starts true, so listeners must be set on this manager too.
        this.formValue = formValue;
        this.calculations = prototype.calculations;
        this.controlIdsLookup = prototype.controlIdsLookup;
    }

    /**
     * A control gets at most one value formula, from the first case that fits: a CalculatedField's
     * formula, a Label showing a known field, or a TextInput whose default holds a reference; a
     * SnappiiButton may add an ENABLE and a SHOW formula.
     */
    private void collect(Control control, List<Calculation> found) {
        if (control instanceof CalculatedField) {
            add(control, CalculationGoal.VALUE, ((CalculatedField) control).getFormula(), false, found);
        } else if (control instanceof Label && ((Label) control).getTextFieldId() != null
                && controlIdsLookup.containsKey(((Label) control).getTextFieldId().getId())) {
            // The formula is only a reference to the label's field, so the label depends on that
            // control and is refreshed when it changes.
            add(control, CalculationGoal.VALUE, "<" + ((Label) control).getTextFieldId().getId() + ">", false, found);
        } else if (control instanceof TextInput && isFormula(((TextInput) control).getDefaultValue())) {
            add(control, CalculationGoal.DEFAULT_VALUE, ((TextInput) control).getDefaultValue(), false, found);
        }
        if (control instanceof SnappiiButton) {
            Formula enabling = ((SnappiiButton) control).getEnablingFormula();
            Formula viewing = ((SnappiiButton) control).getViewingFormula();
            if (enabling != null && enabling.getFormula() != null) {
                add(control, CalculationGoal.ENABLE, enabling.getFormula(), enabling.isInverted(), found);
            }
            if (viewing != null && viewing.getFormula() != null) {
                add(control, CalculationGoal.SHOW, viewing.getFormula(), viewing.isInverted(), found);
            }
        }
    }

    /**
     * True only when the text holds at least one <...> reference and no "<user." one; "<first>
     * <last>" qualifies, so such a default is collected, while any default naming a user reference
     * is not.
     */
    private static boolean isFormula(String text) {
        return text != null && REFERENCE.matcher(text).find() && !text.contains("<user.");
    }

    private void add(Control control, CalculationGoal goal, String formula, boolean inverted, List<Calculation> found) {
        // Keeps the order of first appearance and drops repeats, so "<a>+<a>" yields one
        // dependency.
        Set<String> dependencies = new LinkedHashSet<>();
        Matcher matcher = REFERENCE.matcher(formula);
        while (matcher.find()) {
            // References are trimmed, so "< price >" finds "price"; names missing from the lookup
            // add no dependency but stay in the formula text.
            String controlId = controlIdsLookup.get(matcher.group(1).trim());
            if (controlId != null) {
                dependencies.add(controlId);
            }
        }
        // String.matches needs the whole formula to be a single call, so "TOTAL()" depends on
        // every address input while "TOTAL()+1" does not.
        if (formula.matches("(SUBTOTAL|TOTAL|TAX_AMOUNT|SHIPPING_AMOUNT)\\(\\)")) {
            dependencies.addAll(addressIds);
        }
        found.add(new Calculation(control, goal, formula, inverted, dependencies));
    }

    /**
     * Orders the formulas so that a value is calculated before the formulas that read it.
     */
    private static List<Calculation> order(List<Calculation> found, CyclicDependencyListener cyclicListener) {
        // Only VALUE and DEFAULT_VALUE formulas write a control's value, so only they can be what
        // another formula waits for; ENABLE and SHOW formulas never appear here.
        Map<String, List<Calculation>> valuesOf = new HashMap<>();
        for (Calculation calculation : found) {
            if (isValueGoal(calculation)) {
                valuesOf.computeIfAbsent(calculation.getControl().getControlId(), id -> new ArrayList<>()).add(calculation);
            }
        }
        List<Calculation> ordered = new ArrayList<>();
        Set<Calculation> done = new HashSet<>();
        Set<Calculation> cyclic = new HashSet<>();
        // Each formula is a root with a fresh path; done makes later visits of an already placed
        // formula return at once.
        for (Calculation calculation : found) {
            visit(calculation, valuesOf, ordered, done, new LinkedHashSet<>(), cyclic);
        }
        if (!cyclic.isEmpty() && cyclicListener != null) {
            // The cyclic set is a HashSet, so the one reported is whichever its iteration order
            // gives first.
            Calculation first = cyclic.iterator().next();
            cyclicListener.onCyclicDependency(first.getFormula(), first.getControl());
        }
        // Cyclic formulas were still appended when their visits finished, so they are taken out
        // here; formulas that only read a cycle's values stay.
        ordered.removeAll(cyclic);
        return ordered;
    }

    private static void visit(Calculation calculation, Map<String, List<Calculation>> valuesOf, List<Calculation> ordered,
                              Set<Calculation> done, Set<Calculation> path, Set<Calculation> cyclic) {
        if (done.contains(calculation)) {
            return;
        }
        // Meeting a formula already on the path closes a cycle: it and everything after it on the
        // path are marked, earlier ones are not. With C reading A, A reading B and B reading A,
        // the path C, A, B meets A again and marks only A and B.
        if (!path.add(calculation)) {
            boolean inCycle = false;
            for (Calculation onPath : path) {
                inCycle |= onPath == calculation;
                if (inCycle) {
                    cyclic.add(onPath);
                }
            }
            return;
        }
        // The value formulas of each dependency are visited first, so they land in ordered before
        // this one; a dependency on a plain input has no entry and adds nothing.
        for (String dependency : calculation.getDependencies()) {
            for (Calculation source : valuesOf.getOrDefault(dependency, new ArrayList<>())) {
                visit(source, valuesOf, ordered, done, path, cyclic);
            }
        }
        // Appended only after all its sources, in post-order: with A = "<B>+1" and B =
        // "<price>*2", visiting A places B, then A.
        path.remove(calculation);
        done.add(calculation);
        ordered.add(calculation);
    }

    private static boolean isValueGoal(Calculation calculation) {
        return calculation.getGoal() == CalculationGoal.VALUE || calculation.getGoal() == CalculationGoal.DEFAULT_VALUE;
    }

    public void setListeners(ResultHandler.OnValueRecalculatedListener valueListener,
                             ResultHandler.OnDefaultValueRecalculatedListener defaultValueListener,
                             ResultHandler.OnEnableRecalculatedListener enableListener,
                             ResultHandler.OnShowRecalculatedListener showListener,
                             ResultHandler.OnShowListRecalculatedListener showListListener,
                             ResultHandler.OnItemListValueRecalculatedListener itemListValueListener) {
        this.valueListener = valueListener;
        this.defaultValueListener = defaultValueListener;
        this.enableListener = enableListener;
        this.showListener = showListener;
        this.showListListener = showListListener;
        this.itemListValueListener = itemListValueListener;
    }

    public void setValueRecalculatedListener(ResultHandler.OnValueRecalculatedListener listener) {
        valueListener = listener;
    }

    public void setDefaultValueRecalculatedListener(ResultHandler.OnDefaultValueRecalculatedListener listener) {
        defaultValueListener = listener;
    }

    public void setEnableRecalculatedListener(ResultHandler.OnEnableRecalculatedListener listener) {
        enableListener = listener;
    }

    public void setShowRecalculatedListener(ResultHandler.OnShowRecalculatedListener listener) {
        showListener = listener;
    }

    public void setItemListValueRecalculatedListener(ResultHandler.OnItemListValueRecalculatedListener listener) {
        itemListValueListener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void stop() {
        enabled = false;
    }

    public void recalculateAll() {
        recalculateAll(false, false, null);
    }

    /**
     * Runs every formula, but those of controls refreshed by hand (when skipManual) and defaults
     * (when skipDefaults), then the callback.
     */
    public void recalculateAll(boolean skipManual, boolean skipDefaults, Runnable onDone) {
        // The dependency order means each formula sees values already recalculated earlier in the
        // same pass.
        for (Calculation calculation : calculations) {
            // Manual formulas are those of a DSCalculatedField or a CalculatedField recalculated
            // on submit; recalculateCalcManual runs them on request.
            boolean manual = calculation.getControl() instanceof DSCalculatedField
                    || (calculation.getControl() instanceof CalculatedField && ((CalculatedField) calculation.getControl()).isRecalculateOnSubmit());
            if (!(skipManual && manual) && !(skipDefaults && calculation.getGoal() == CalculationGoal.DEFAULT_VALUE)) {
                run(calculation);
            }
        }
        // The callback runs even when disabled, after run has skipped every formula.
        done(onDone);
    }

    /**
     * Runs the formulas that read the changed value, directly or through other formulas.
     */
    public void recalculateDependentCalc(SValue changed, Runnable onDone) {
        // The callback runs whether or not the formulas could run.
        recalculateDependentCalc(new HashSet<>(Collections.singleton(changed.getControlId())));
        done(onDone);
    }

    /**
     * Runs the formulas that read the changed controls; false when it could not run them.
     */
    public boolean recalculateDependentCalc(Set<String> changedControlIds) {
        if (!enabled) {
            return false;
        }
        // Copied so the caller's set is not grown.
        Set<String> changed = new HashSet<>(changedControlIds);
        // One pass suffices because of the order: when price changes, B = "<price>*2" runs and
        // adds B to changed, so A = "<B>+1" further on runs too. ENABLE and SHOW results add
        // nothing, as no formula reads them.
        for (Calculation calculation : calculations) {
            if (!Collections.disjoint(calculation.getDependencies(), changed)) {
                run(calculation);
                if (isValueGoal(calculation)) {
                    changed.add(calculation.getControl().getControlId());
                }
            }
        }
        return true;
    }

    /**
     * Runs the value formulas of the given controls (those recalculated on submit), and the
     * formulas that read them.
     */
    public void recalculateCalcManual(Set<String> controlIds, Runnable onDone) {
        for (Calculation calculation : calculations) {
            // Only VALUE goals of the named controls run here; in the pass that follows they run
            // again only if they also read one of the named controls.
            if (calculation.getGoal() == CalculationGoal.VALUE && controlIds.contains(calculation.getControl().getControlId())) {
                run(calculation);
            }
        }
        // Its result is ignored; when disabled, run has already skipped these formulas too.
        recalculateDependentCalc(controlIds);
        done(onDone);
    }

    public boolean needLocationPermission() {
        // A plain substring search over the formula texts, as is containsSubmissions.
        return anyFormulaContains("<user.location>");
    }

    public boolean containsSubmissions() {
        return anyFormulaContains("SUBMISSIONS(");
    }

    /**
     * Reruns only formulas naming SUBMISSIONS(; formulas reading their results are not rerun and
     * there is no callback.
     */
    public void recalculateAllSubmissions() {
        for (Calculation calculation : calculations) {
            if (calculation.getFormula().contains("SUBMISSIONS(")) {
                run(calculation);
            }
        }
    }

    private boolean anyFormulaContains(String text) {
        for (Calculation calculation : calculations) {
            if (calculation.getFormula().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void run(Calculation calculation) {
        if (!enabled) {
            return;
        }
        String controlId = calculation.getControl().getControlId();
        switch (calculation.getGoal()) {
            case ENABLE:
                boolean enable = BaseCalculationTask.calculateCondition(calculation, controlIdsLookup, formValue);
                if (enableListener != null) {
                    enableListener.enableRecalculated(controlId, enable);
                }
                break;
            case SHOW:
                boolean show = BaseCalculationTask.calculateCondition(calculation, controlIdsLookup, formValue);
                if (showListener != null) {
                    showListener.showRecalculated(controlId, show);
                }
                break;
            case DEFAULT_VALUE:
                // A default is recalculated only while the control has no value, or one whose
                // default flag is null or true; once that flag is false, the value is kept.
                SValue current = formValue.getValueByControlId(controlId);
                if (current == null || current.isDefault() == null || current.isDefault()) {
                    SValue defaultValue = BaseCalculationTask.calculateValue(calculation, controlIdsLookup, formValue);
                    if (defaultValueListener != null) {
                        defaultValueListener.defaultValueRecalculated(controlId, defaultValue);
                    }
                }
                break;
            // VALUE goals, and any goal not handled above, land here.
            default:
                SValue value = formValue.getValueByControlId(controlId);
                // A Label that already has a value keeps the same SValue object and only gets new
                // text, set in place before the listener sees it; otherwise a new value is
                // calculated.
                if (calculation.getControl() instanceof Label && value != null) {
                    value.setTextValue(BaseCalculationTask.calculateText(calculation, controlIdsLookup, formValue));
                } else {
                    value = BaseCalculationTask.calculateValue(calculation, controlIdsLookup, formValue);
                }
                if (valueListener != null) {
                    valueListener.valueRecalculated(controlId, value);
                }
                break;
        }
    }

    /**
     * Lets every caller pass a null callback.
     */
    private static void done(Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
