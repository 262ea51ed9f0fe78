/*
 * Declares the callbacks that receive recalculated results, each keyed by control id: a control's
 * value or default value, whether it is enabled or shown, whether one list item shows, and one
 * field's value within a control's item list.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.values.SValue;

/**
 * The listeners of formula results.
 */
public class ResultHandler {

    public interface OnValueRecalculatedListener {
        void valueRecalculated(String controlId, SValue value);
    }

    public interface OnDefaultValueRecalculatedListener {
        void defaultValueRecalculated(String controlId, SValue value);
    }

    public interface OnEnableRecalculatedListener {
        void enableRecalculated(String controlId, boolean enabled);
    }

    public interface OnShowRecalculatedListener {
        void showRecalculated(String controlId, boolean show);
    }

    public interface OnShowListRecalculatedListener {
        void showListRecalculated(String controlId, String itemId, boolean show);
    }

    public interface OnItemListValueRecalculatedListener {
        void itemListValueRecalculated(String controlId, String fieldId, SValue value);
    }
}
