/*
 * Holds an order's currency, items and optional shipping address, and computes its subtotal, tax,
 * shipping and total. calculatePaymentAmount must run before getSubtotal and getTotal return
 * values; until then both are null. With no address the total is the item subtotal, since tax and
 * shipping stay zero. With an address it asks the server for tax and shipping from the subtotal,
 * country and state, stores them, and adds them into the total.
 */
package com.solrafen.snappii.payments;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.GetTaxAndShippingCommand;
import com.solrafen.snappii.values.SAddressInputValue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PaymentDetails {

    private String currencyCode;
    private String currencySymbol;
    private boolean useLiveMode;
    /**
     * Both start at zero and change only when the server reply contains a "result" object.
     */
    private BigDecimal shippingAmount = BigDecimal.ZERO;
    private BigDecimal taxAmount = BigDecimal.ZERO;
    private List<PaymentItem> paymentItems = new ArrayList<>();
    private SAddressInputValue.Address shippingAddress;
    private BigDecimal subtotal;
    private BigDecimal total;

    private final String TAG = PaymentDetails.class.getSimpleName();

    public PaymentDetails(String currencyCode, String currencySymbol, boolean useLiveMode) {
        this.currencyCode = currencyCode;
        this.currencySymbol = currencySymbol;
        this.useLiveMode = useLiveMode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean isUseLiveMode() {
        return useLiveMode;
    }

    public BigDecimal getShippingAmount() {
        return shippingAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    /**
     * Returns the live list, so changes made by the caller affect the next calculation.
     */
    public List<PaymentItem> getPaymentItems() {
        return paymentItems;
    }

    /**
     * Appends to the current list rather than replacing it; calling this twice with the same items
     * counts them twice.
     */
    public void setPaymentItems(List<PaymentItem> paymentItems){
        this.paymentItems.addAll(paymentItems);
    }

    public void addPaymentItem(PaymentItem paymentItem){
        paymentItems.add(paymentItem);
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public SAddressInputValue.Address getShippingAddress() {
        return shippingAddress;
    }

    public PaymentDetails setShippingAddress(SAddressInputValue.Address shippingAddress) {
        this.shippingAddress = shippingAddress;
        return this;
    }


    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void calculatePaymentAmount() throws InsufficientPaymentInfoException, IOException, WrongAddressException {
        if (getPaymentItems().size() == 0) {
            throw new PaymentDetails.InsufficientPaymentInfoException("Lacks payment items to calculate payment amount");
        }

        // A null address means no shipping is needed; only a non-null address whose isEmpty
        // returns true is rejected.
        if (getShippingAddress() != null && getShippingAddress().isEmpty()) {
            throw new PaymentDetails.InsufficientPaymentInfoException("Lacks shipping address to calculate payment amount");
        }

        // Must be computed first, because calculateShippingAndTaxAmount sends getSubtotal() to the
        // server.
        subtotal = calculateSubtotal();
        if (getShippingAddress() == null) {
            total = calculateTotal();
        } else {
            calculateShippingAndTaxAmount();
        }
    }

    private BigDecimal calculateTotal() {
        return getSubtotal().add(getTaxAmount()).add(getShippingAmount());
    }


    private BigDecimal calculateSubtotal() {
        BigDecimal subtotal = BigDecimal.ZERO;
        for (PaymentItem paymentItem : getPaymentItems()) {
            // Sums price times quantity: items at 2.50 × 3 and 1.00 × 2 give 7.50 + 2.00 = 9.50.
            subtotal = subtotal.add(paymentItem.getPrice().multiply(new BigDecimal(paymentItem.getQuantity())));
        }
        return subtotal;
    }

    private void calculateShippingAndTaxAmount() throws IOException, WrongAddressException {
        final NewSnappiiRequestor requestor = NewSnappiiRequestor.getSharedInstance();
        final long appVersionId = SnappiiApplication.getInstance().getAppModule().getAppId();

        // The request carries the app id, the subtotal, and the address's country and state names,
        // and its outcome is read on the following lines.
        SyncCallResult syncResult = requestor.getTaxAndShippingAmount(new GetTaxAndShippingCommand.GetTaxAndShippingRequestBuilder(String.valueOf(appVersionId))
                .setAmount(getSubtotal())
                .setCountryName(getShippingAddress().getCountry())
                .setStateName(getShippingAddress().getState())
                .build());

        // On error, total falls back to the subtotal before throwing, so getTotal still holds a
        // value if the caller catches the exception.
        if (syncResult.hasError()) {
            total = subtotal;
            Timber.e("on calculateShippingAndTaxAmount: " + syncResult.errorMessage);
            throw new WrongAddressException(syncResult.errorMessage);
        }

        JsonObject jsonResult = new JsonParser().parse(syncResult.validResponse).getAsJsonObject();

        // Without a "result" key, tax and shipping keep their previous values; otherwise a
        // subtotal of 9.50, tax of 0.76 and shipping of 5.00 give a total of 15.26.
        if (jsonResult != null && jsonResult.has("result")) {
            JsonObject result = jsonResult.getAsJsonObject("result");
            shippingAmount = result.get("shippingAmount").getAsBigDecimal();
            taxAmount = result.get("taxAmount").getAsBigDecimal();
        }
        total = calculateTotal();

    }

    /**
     * Inner non-static classes, so constructing one needs an enclosing PaymentDetails instance.
     */
    public class InsufficientPaymentInfoException extends Exception {
        public InsufficientPaymentInfoException(String message) {
            super(message);
        }
    }

    public class WrongAddressException extends Exception {
        public WrongAddressException(String message) {
            super(message);
        }
    }
}
