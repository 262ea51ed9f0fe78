/*
 * Base for calculation tasks that produce a control's value: it accepts the value, item-list-value
 * and default-value goals, asks the subclass's calculateFormula for a result, and merges that
 * result into the value already stored in the form. The merge depends on the stored value's kind
 * and the configured control. List selections are rebuilt from the text, data-source item fields
 * and server-searched tables take the new object's data, code inputs get the text and, for QR
 * codes, an encoded image, and everything else takes the text. When the form holds no value for
 * the id, the fresh result is returned as it is.
 */
package com.solrafen.snappii.formulas.tasks;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.asynctask.EncodeCodeHelper;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

abstract class ValueCalculationTask extends BaseCalculationTask {

    ValueCalculationTask(Calculation calculation, Map<String, String> controlIdsLookup, SFormValue formValue,
                                boolean notRecalculateParent, Integer itemIndex) {
        super(calculation, controlIdsLookup, formValue, notRecalculateParent, itemIndex);
    }

    abstract SValue calculateFormula(String formula, Control control, String controlId);

    @Override
    boolean canBeCalculated(CalculationGoal calculationGoal) {
        return CalculationGoal.VALUE.equals(calculationGoal) ||
                CalculationGoal.ITEM_LIST_VALUE.equals(calculationGoal) ||
                CalculationGoal.DEFAULT_VALUE.equals(calculationGoal);
    }

    @Override
    SValue recalculate(String formula, Control control, String controlId) {
        SValue result = this.calculateFormula(formula, control, controlId);
        return updateValueInFormValue(controlId, control, result);
    }

    /**
     * The stored object is updated in place and returned, so the form and the caller share one
     * instance per control.
     */
    private SValue updateValueInFormValue(String controlId, Control control, SValue result) {
        SValue value = getFormValue().getValueByControlId(controlId);
        if (value != null) {
            String strValue = result.getTextValue();
            boolean isEmptyValue = StringUtils.isEmpty(strValue);
            // The empty flag is reset from the text alone: null or "" marks the stored value
            // empty.
            value.setEmpty(isEmptyValue);
            // The configured control is looked up by the stored value's own id, which is what the
            // branches below test, not the control passed in.
            Control dbControl = SnappiiApplication.getConfig().getControlById(value.getControlId());

            // Lists change only for non-empty text from a multiple choice list; otherwise the old
            // selection is kept and only the empty flag changes.
            if (value instanceof SListValue) {
                if (!isEmptyValue && control instanceof MultipleChoiceList) {
                    MultipleChoiceList multipleChoiceList = (MultipleChoiceList) control;
                    Set<String> newData;
                    if (MultipleChoiceList.SelectionType.MULTIPLE.equals(multipleChoiceList.getSelectionType())) {
                        // Example: "a, b,,a,c" becomes [a, b, c], trimmed, blanks dropped,
                        // duplicates collapsed and order kept.
                        newData = Sets.newLinkedHashSet(Splitter.on(',').trimResults().omitEmptyStrings().split(strValue));
                    } else {
                        // Single selection keeps the whole text, commas included, as one entry.
                        newData = Sets.newLinkedHashSet();
                        newData.add(strValue);
                    }
                    ((SListValue) value).setData(newData);
                }
            } else if (dbControl instanceof DSCalculatedField && ((DSCalculatedField) dbControl).getDsFieldType().equals("datasourceitem")) {
                // the stored value is replaced by the new result
                value = result;
                // Registering the result keeps the form pointing at the same object that is
                // returned below.
                getFormValue().addControlValue(value);
            } else if (dbControl instanceof TableInput) {
                TableInput dbTableInput = (TableInput) control;
                // Tables without server search settings keep their stored data; only the empty
                // flag is updated.
                if (dbTableInput.isHasServerSearchSettings()) {
                    // copy the calculated table data into the stored table value
                    STableInputValue dbTableInputValue = (STableInputValue) value;
                    STableInputValue newTableInputValue = (STableInputValue) result;
                    newTableInputValue.copyTo(dbTableInputValue);
                }
            } else if (dbControl instanceof CodeInput) {
                CodeInput dbCodeInput = (CodeInput) dbControl;
                // The text is set before the QR step, which receives this same value object.
                value.setTextValue(strValue);
                ((SCodeValue) value).setQrCode(dbCodeInput.isQRCode());

                if (dbCodeInput.isQRCode()) {
                    try {
                        // An encoding failure is printed and the value keeps its new text.
                        EncodeCodeHelper.encodeQRFrom((SCodeValue) value, 256, 256);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                value.setTextValue(strValue);
            }
            result = value;
        }
        return result;
    }
}
