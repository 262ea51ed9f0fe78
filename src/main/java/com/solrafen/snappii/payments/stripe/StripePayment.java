/*
 * Turns the card details a user typed into a Stripe card token through stripe-java, using the
 * request options given at construction.
 */
package com.solrafen.snappii.payments.stripe;

import com.solrafen.snappii.values.SCardInputValue;
import com.stripe.exception.StripeException;
import com.stripe.model.Token;
import com.stripe.net.RequestOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes card tokens with Stripe's API (stripe-java) at the API base and key the request options
 * name.
 */
public class StripePayment {
    private final RequestOptions requestOptions;

    public StripePayment(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
    }

    public Token createToken(StripeCard stripeCard) throws StripeException {
        SCardInputValue.CreditCard card = stripeCard.getCreditCard();
        // The keys are the card fields of Stripe's token API; the saved card id is not used here.
        Map<String, Object> cardParams = new HashMap<>();
        cardParams.put("number", card.getNumber());
        cardParams.put("exp_month", card.getExpMonth());
        cardParams.put("exp_year", card.getExpYear());
        cardParams.put("cvc", card.getCvc());
        cardParams.put("name", card.getCardholderName());
        Map<String, Object> params = new HashMap<>();
        params.put("card", cardParams);
        // Token.create calls Stripe's servers and throws StripeException when the request fails or
        // the card is refused.
        return Token.create(params, requestOptions);
    }
}
