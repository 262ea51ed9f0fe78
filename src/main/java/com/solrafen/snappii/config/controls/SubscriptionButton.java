/*
 * Copies a parsed button and adds one product id string, which stays null until set.
 */
package com.solrafen.snappii.config.controls;

public class SubscriptionButton extends SnappiiButton {
    private String productId;

    public SubscriptionButton(SnappiiButton button) {
        super(button);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
