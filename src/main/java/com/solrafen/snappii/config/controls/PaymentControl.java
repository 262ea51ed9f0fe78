package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * A form that takes a payment for its items ("paymentItems": a name, a price and a quantity each,
 * as numbers or as references to the form's inputs, like "<qty>").
 */
public class PaymentControl extends UniversalFormControl {

    public static class ItemConfig {
        private String name;
        /**
         * Price and quantity are strings so each can hold either a number or an input reference
         * like "<qty>".
         */
        private String price;
        private String quantity;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getQuantity() {
            return quantity;
        }
    }

    /**
     * Starts empty, not null. setPaymentItems keeps the list it is given, so passing null makes
     * getPaymentItems return null.
     */
    private List<ItemConfig> paymentItems = new ArrayList<>();
    /**
     * False until setSubmitParentForm(true) is called.
     */
    private boolean submitParentForm;

    public PaymentControl(SnappiiButton button) {
        super(button);
    }

    public List<ItemConfig> getPaymentItems() {
        return paymentItems;
    }

    public void setPaymentItems(List<ItemConfig> paymentItems) {
        this.paymentItems = paymentItems;
    }

    public boolean isSubmitParentForm() {
        return submitParentForm;
    }

    public void setSubmitParentForm(boolean submitParentForm) {
        this.submitParentForm = submitParentForm;
    }

    /**
     * Does nothing: the control keeps no cards; the card list reads them from their data source.
     */
    public void clearUserCards() {
    }
}
