/*
 * Turns a payment form into PaymentDetails. The source from getChoiceSourceImpl reads each
 * configured item's price and quantity, either as written numbers or from the form's inputs
 * through resolve(). It adds the items whose quantity is positive, then the address if given. Form
 * values are read when getPaymentDetails is called, not when the source is made.
 */
package com.solrafen.snappii.payments.sources;

import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.PaymentItem;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Makes the payment details of a payment form from its items and the values the user entered.
 */
public class PaymentSourceFactory {

    public interface PaymentSource {
        PaymentDetails getPaymentDetails(SAddressInputValue.Address address)
                throws IOException, PaymentDetails.InsufficientPaymentInfoException, PaymentDetails.WrongAddressException;
    }

    public static PaymentSource getChoiceSourceImpl(PaymentSettings settings, PaymentControl control, SFormValue formValue, int userId) {
        return address -> {
            PaymentDetails details = new PaymentDetails(settings.getCurrencyCode(), settings.getCurrencySymbol(), settings.isLiveMode());
            for (PaymentControl.ItemConfig item : control.getPaymentItems()) {
                BigDecimal price = new BigDecimal(resolve(item.getPrice(), formValue, "0"));
                // intValue() drops the fraction, so "2.7" counts as 2 and "0.5" as 0, which leaves
                // the item out. Text that is not a number makes BigDecimal throw
                // NumberFormatException.
                int quantity = new BigDecimal(resolve(item.getQuantity(), formValue, "1")).intValue();
                if (quantity > 0) {
                    details.addPaymentItem(new PaymentItem(item.getName(), price, quantity));
                }
            }
            // A null or empty address leaves the details without a shipping address.
            if (address != null && !address.isEmpty()) {
                details.setShippingAddress(address);
            }
            details.calculatePaymentAmount();
            return details;
        };
    }

    /**
     * A number as written, or the value of the input a reference ("<id>") names.
     */
    private static String resolve(String text, SFormValue formValue, String whenEmpty) {
        if (text == null) {
            return whenEmpty;
        }
        if (text.startsWith("<") && text.endsWith(">")) {
            SValue value = formValue.getValueByControlId(text.substring(1, text.length() - 1));
            text = value == null || value.isEmpty() ? whenEmpty : value.getTextValue();
        }
        // A reference such as "<qty>" reads the input with control id "qty". A missing or empty
        // input, or blank text, gives the default, so " 3 " becomes "3" and "" becomes "1" for a
        // quantity.
        return text.trim().isEmpty() ? whenEmpty : text.trim();
    }
}
