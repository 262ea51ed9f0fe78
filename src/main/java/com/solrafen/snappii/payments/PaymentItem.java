package com.solrafen.snappii.payments;

import java.math.BigDecimal;

/**
 * One line of a payment: what is bought (its id), its price and how many.
 */
public class PaymentItem {
    private final String id;
    private final BigDecimal price;
    /**
     * All fields are final; a changed price or count needs a new item.
     */
    private final int quantity;

    public PaymentItem(String id, BigDecimal price, int quantity) {
        this.id = id;
        this.price = price;
        this.quantity = quantity;
    }

    public String getId() {
        return id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }
}
