package com.solrafen.snappii.payments.stripe;

import com.solrafen.snappii.values.SCardInputValue;

/**
 * The card a payment is charged to: a card saved with Stripe (its id), or a new one whose details
 * are made into a token first (an empty id).
 */
public class StripeCard {
    private final SCardInputValue.CreditCard card;

    public StripeCard(SCardInputValue.CreditCard card) {
        this.card = card;
    }

    public String getCardId() {
        // Never null: "" marks a new card that must be made into a token first.
        return card.getCardId() == null ? "" : card.getCardId();
    }

    public SCardInputValue.CreditCard getCreditCard() {
        return card;
    }
}
