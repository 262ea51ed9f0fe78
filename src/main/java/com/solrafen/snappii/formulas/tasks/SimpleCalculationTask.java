/*
 * Evaluates one formula for a control and wraps the text result in a value object shaped for that
 * control. calculateFormula first derives a data type from the control's class with
 * getCalculatedFieldType. calculationProcessing then picks one of three routes: the four
 * payment-amount formulas on a number calculated field are answered from payment details; a
 * parent-field formula is answered from the form's stored value when parent recalculation is off;
 * anything else goes to the inherited two-argument recalculate with that type. The text is wrapped
 * as a plain, calendar or framed-calendar value, and ValueCalculationTask.recalculate merges it
 * into the form afterwards.
 */
package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.sources.PaymentSourceFactory;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SCalendarFramedValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Concrete value task used for formulas whose result is a single text that may then be
 * reinterpreted as a date or date range.
 */
class SimpleCalculationTask extends ValueCalculationTask {

    SimpleCalculationTask(Calculation calculation, Map<String, String> controlIdsLookup, SFormValue formValue,
                                 boolean notRecalculateParent, Integer itemIndex) {
        super(calculation, controlIdsLookup, formValue, notRecalculateParent, itemIndex);
    }

    @Override
    SValue calculateFormula(String formula, Control control, String controlId) {

        // A control class with no mapped type yields a null type, which comes back here as an
        // empty string rather than an error.
        String result = calculationProcessing(control, formula, getCalculatedFieldType(control, formula));
        // The plain value is the default result and stays in use for text and currency calculated
        // fields and for every control that is neither a calculated field nor a framed calendar.
        SValue resultValue = new SValue(control.getControlId());
        resultValue.setTextValue(result);

        if (control instanceof CalculatedField) {
            DataType fieldType = ((CalculatedField) control).getFieldType();
            switch (fieldType) {
                case DATE:
                case DATETIME:
                case TIME:
                    SCalendarValue calendarValue = new SCalendarValue(control.getControlId());
                    calendarValue.setFormat(fieldType);
                    calendarValue.setTextValue(result);
                    resultValue = calendarValue;
                    break;
                case NUMBER:
                    // Number is the only type that sets the empty flag here; for example, a
                    // formula that evaluates to "" returns a value marked empty with empty text.
                    if (StringUtils.isEmpty(result)) {
                        resultValue.setEmpty(true);
                    }
                    break;
            }

        } else if (control instanceof FramedCaledarButton) {
            FramedCaledarButton button = (FramedCaledarButton) control;
            // The framed value is fetched by the passed controlId and changed in place, so the
            // bound that this formula does not compute keeps its earlier value; the cast assumes
            // the stored value is a framed calendar value.
            SCalendarFramedValue calendarFramedValue = (SCalendarFramedValue) getFormValue().getValueByControlId(controlId);

            SCalendarValue calendarValue = new SCalendarValue(control.getControlId());
            calendarValue.setFormat(DataType.DATE);
            calendarValue.setTextValue(result);

            // Example: when the button's start formula is evaluated, only the from date changes. A
            // formula matching neither bound returns the framed value unchanged.
            if (button.getStartFormula().equals(formula)) {
                calendarFramedValue.setFromValue(calendarValue);
            } else if (button.getEndFormula().equals(formula)) {
                calendarFramedValue.setToValue(calendarValue);
            }

            resultValue = calendarFramedValue;
        }

        return resultValue;
    }

    /**
     * Maps each control class to the type its formulas are evaluated as. A text input of any type
     * other than number or currency counts as text, a file upload asks the control per formula,
     * and any unlisted control class gets null.
     */
    private DataType getCalculatedFieldType(Control control, String formula) {
        DataType cfType;

        if (control instanceof CalculatedField) {
            cfType = ((CalculatedField) control).getFieldType();
        } else if (control instanceof TextInput) {
            DataType type = ((TextInput) control).getDataType();
            switch (type) {
                case NUMBER:
                    cfType = DataType.NUMBER;
                    break;
                case CURRENCY:
                    cfType = DataType.CURRENCY;
                    break;
                default:
                    cfType = DataType.TEXT;
                    break;
            }
        } else if (control instanceof DatetimeInput) {
            cfType = ((DatetimeInput) control).getFormat();
        } else if (control instanceof FileUploadInput) {
            cfType = ((FileUploadInput) control).getFieldDataType(formula);
        } else if (control instanceof MultipleChoiceList) {
            cfType = DataType.TEXT;
        } else if (control instanceof LocationInput) {
            cfType = DataType.TEXT;
        } else if (control instanceof FramedCaledarButton) {
            cfType = DataType.DATE;
        } else if (control instanceof CodeInput) {
            cfType = DataType.TEXT;
        } else {
            cfType = null;
        }
        return cfType;
    }

    private String calculationProcessing(Control control, String formula, DataType cfType) {
        // A null type means the control class is not handled, so evaluation is skipped.
        if (cfType == null) return "";

        String result;
        // All three conditions must hold; for example, "TOTAL()" on a number text input is not a
        // calculated field, so it goes to ordinary evaluation instead.
        if (control instanceof CalculatedField && cfType.equals(DataType.NUMBER) && isPaymentAmountFormula(formula)) {
            result = recalculatePaymentAmount(formula);
        } else {
            String processedCalculations = processCustomCalculations(formula, control);
            // A non-null result means the stored parent-field value was reused, so the formula
            // itself is not evaluated.
            if (processedCalculations != null) {
                return processedCalculations;
            }

            result = recalculate(formula, cfType);
        }
        return result;
    }

    /**
     * Matching is exact string equality, so a variant such as "TOTAL( )" or "total()" is not
     * treated as a payment amount.
     */
    private boolean isPaymentAmountFormula(String formula) {
        return "SHIPPING_AMOUNT()".equals(formula) ||
                "TAX_AMOUNT()".equals(formula) ||
                "SUBTOTAL()".equals(formula) ||
                "TOTAL()".equals(formula);
    }

    private String processCustomCalculations(String formula, Control control) {
        // Applies only when the task was built with notRecalculateParent set; if the form has no
        // stored value for the control, evaluation falls through to the normal path.
        if (formula.contains("<parentfield.") && isNotRecalculateParent()) {
            SValue value = getFormValue().getValueByControlId(control.getControlId());
            if (value != null) {
                return value.getTextValue();
            }
        }
        return null;
    }

    private String recalculatePaymentAmount(String formula) {
        // Starts as "0", so a failure to get payment details returns zero instead of propagating;
        // the error is only logged.
        String result = BigDecimal.ZERO.toString();
        try {
            PaymentDetails paymentDetails = getPaymentDetails();
            switch (formula) {
                case "SHIPPING_AMOUNT()":
                    result = paymentDetails.getShippingAmount().toString();
                    break;
                case "TAX_AMOUNT()":
                    result = paymentDetails.getTaxAmount().toString();
                    break;
                case "SUBTOTAL()":
                    result = paymentDetails.getSubtotal().toString();
                    break;
                case "TOTAL()":
                    result = paymentDetails.getTotal().toString();
                    break;
            }
        } catch (IOException | PaymentDetails.InsufficientPaymentInfoException | PaymentDetails.WrongAddressException e) {
            Timber.e(e);
        }
        return result;
    }

    /**
     * Collects the configuration, the current user's id and the payment control looked up by the
     * form's own control id, then asks the matching payment source for the details.
     */
    private PaymentDetails getPaymentDetails() throws IOException, PaymentDetails.InsufficientPaymentInfoException, PaymentDetails.WrongAddressException {
        Config config = SnappiiApplication.getConfig();
        int userId = SnappiiApplication.getInstance().getUserInfo().getID();
        PaymentSettings paymentSettings = config.getPaymentSettings();
        // The cast assumes the form's control is configured as a payment control.
        PaymentControl paymentControl = (PaymentControl) config.getControlById(getFormValue().getControlId());
        SAddressInputValue.Address address = new SAddressInputValue.Address();
        //get first valid address
        for (SValue value : getFormValue().getValues()) {
            if (value instanceof SAddressInputValue) {
                SAddressInputValue addressValue = (SAddressInputValue) value;
                if (addressValue.getAddress() != null) {
                    address = addressValue.getAddress();
                    // Stopping here keeps the first address value in form order. If none has an
                    // address, the empty Address built above is passed on.
                    break;
                }
            }
        }
        return PaymentSourceFactory.getChoiceSourceImpl(paymentSettings, paymentControl, getFormValue(), userId).getPaymentDetails(address);
    }
}
