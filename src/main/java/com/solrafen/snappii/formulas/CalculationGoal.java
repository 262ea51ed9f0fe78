package com.solrafen.snappii.formulas;

/**
 * What a formula gives its control: its value, the value of an item of its list, its default
 * value, whether it is enabled, or whether it is shown.
 */
public enum CalculationGoal {
    /**
     * Only VALUE and DEFAULT_VALUE give values other formulas are ordered after.
     */
    VALUE, ITEM_LIST_VALUE, DEFAULT_VALUE, ENABLE, SHOW
}
