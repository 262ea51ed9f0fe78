/*
 * Charges an order described by PaymentDetails through the app server's makePayment request.
 * charge turns the details into strings: joined item ids, a per-item description, and amounts
 * rounded to two places with the currency symbol prepended. It then either tokenizes the card
 * through StripePayment or sends a saved card id, and wraps the outcome in a PaymentConfirmation.
 * It reads the total and subtotal, so PaymentDetails.calculatePaymentAmount must have run first.
 */
package com.solrafen.snappii.payments.stripe;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.MakePaymentCommand;
import com.solrafen.snappii.payments.ChargeService;
import com.solrafen.snappii.payments.PaymentConfirmation;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.PaymentItem;
import com.stripe.net.RequestOptions;

import java.math.BigDecimal;

public class StripeChargeService implements ChargeService<PaymentConfirmation> {

    private StripePayment stripePayment;
    private NewSnappiiRequestor requestor;
    private StripeCard stripeCard;

    public StripeChargeService(RequestOptions requestOptions, StripeCard card, NewSnappiiRequestor newSnappiiRequestor) {
        stripePayment = new StripePayment(requestOptions);
        requestor = newSnappiiRequestor;
        stripeCard = card;
    }

    @Override
    public PaymentConfirmation charge(PaymentDetails paymentDetails) throws Exception {
        // Both ids are read from the application singleton at charge time, not stored in the
        // service.
        long appVersionId = SnappiiApplication.getInstance().getAppModule().getAppId();
        int userId = SnappiiApplication.getInstance().getUserInfo().getID();

        String itemId = getItemId(paymentDetails);
        String description = getDescription(paymentDetails);
        // The total is passed as a BigDecimal, while subtotal, tax and shipping go as formatted
        // display strings.
        BigDecimal totalAmount = paymentDetails.getTotal();
        String subtotal = getSubtotal(paymentDetails);
        String tax = getTax(paymentDetails);
        String shipping = getShipping(paymentDetails);


        String shippingAddress = getShippingAddress(paymentDetails);


        MakePaymentCommand.MakePaymentRequestBuilder builder = new MakePaymentCommand.MakePaymentRequestBuilder(String.valueOf(appVersionId), String.valueOf(userId))
                .setCurrency(paymentDetails.getCurrencyCode())
                .setUseLiveMode(paymentDetails.isUseLiveMode())
                .setItemId(itemId)
                .setDescription(description)
                .setTotalAmount(totalAmount)
                .setSubtotal(subtotal)
                .setTax(tax)
                .setShipping(shipping)
                .setShippingAddress(shippingAddress);

        String cardId = stripeCard.getCardId();
        // An empty card id means the card has no saved id, so a token is created from the card
        // data with the RequestOptions given to the constructor. Otherwise the stored id is sent,
        // and only one of the two is set on the builder.
        if (cardId.isEmpty()) {
            builder.setStripeToken(stripePayment.createToken(stripeCard).getId());
        } else {
            builder.setStripeCardId(cardId);
        }

        SyncCallResult result = requestor.makePayment(builder.build());
        // Success simply means the call returned no error, and the error message is attached only
        // on failure; exceptions from token creation propagate out of charge.
        PaymentConfirmation paymentConfirmation = new PaymentConfirmation(!result.hasError());
        if (result.hasError()) {
            paymentConfirmation.setErrorMessage(result.errorMessage);
        }

        return paymentConfirmation;
    }


    /**
     * Items "A" (2 at 3.5) and "B" (1 at 10) with "$" give "A (2 item(s) - $3.50); B (1 item(s) -
     * $10.00)"; no items give "".
     */
    private String getDescription(PaymentDetails paymentDetails) {
        String description = "";
        String currencySymbol = paymentDetails.getCurrencySymbol();

        for (PaymentItem paymentItem : paymentDetails.getPaymentItems()) {
            if (description.isEmpty()) {
                description = getMultipleItemDescription(currencySymbol, paymentItem);
            } else {
                description += "; " + getMultipleItemDescription(currencySymbol, paymentItem);
            }
        }
        return description;
    }

    private String getMultipleItemDescription(String currencySymbol, PaymentItem paymentItem) {
        return paymentItem.getId() + " (" + paymentItem.getQuantity() + " item(s) - " + currencySymbol + bigDecimalToString(paymentItem.getPrice()) + ")";
    }

    /**
     * Joins ids with ", ", so ids "A" and "B" give "A, B" and an empty item list gives "".
     */
    private String getItemId(PaymentDetails paymentDetails) {
        String itemsId = "";
        for (PaymentItem paymentItem : paymentDetails.getPaymentItems()) {
            if (itemsId.isEmpty()) {
                itemsId = paymentItem.getId();
            } else {
                itemsId += ", " + paymentItem.getId();
            }
        }
        return itemsId;
    }

    private String getSubtotal(PaymentDetails paymentDetails) {
        // The subtotal is sent only when tax or shipping is non-zero; otherwise it would equal the
        // total, and an empty string is sent.
        return paymentDetails.getShippingAmount().signum() == 0 && paymentDetails.getTaxAmount().signum() == 0 ? "" : paymentDetails.getCurrencySymbol() + bigDecimalToString(paymentDetails.getSubtotal());
    }

    private String getTax(PaymentDetails paymentDetails) {
        // Zero amounts become empty strings here and in getShipping.
        return paymentDetails.getTaxAmount().signum() != 0 ? paymentDetails.getCurrencySymbol() + bigDecimalToString(paymentDetails.getTaxAmount()) : "";
    }

    private String getShipping(PaymentDetails paymentDetails) {
        return paymentDetails.getShippingAmount().signum() != 0 ? paymentDetails.getCurrencySymbol() + bigDecimalToString(paymentDetails.getShippingAmount()) : "";
    }

    private String getShippingAddress(PaymentDetails paymentDetails) {
        // A null or empty address is sent as "".
        return paymentDetails.getShippingAddress() != null && !paymentDetails.getShippingAddress().isEmpty() ? paymentDetails.getShippingAddress().composeAddressString() : "";
    }


    public String bigDecimalToString(BigDecimal bigDecimal) {
        // Rounds half up to two places and prints without an exponent: 3.005 gives "3.01", 10
        // gives "10.00", 1E+3 gives "1000.00".
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

}
