package com.solrafen.snappii.payments;

import java.math.BigDecimal;

/**
 * One line of a payment: what is bought, its price and how many.
 */
public class PaymentItem {
    private final String name;
    private final BigDecimal price;
    private final int quantity;

    public PaymentItem(String name, BigDecimal price, int quantity) {
        this.name = name;
        this.price = price;
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }
}
