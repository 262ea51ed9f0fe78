package com.solrafen.snappii.config.controls;

public class SubscriptionButton extends SnappiiButton {
    private String productId;

    public SubscriptionButton(SnappiiButton button) {
        super(button);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
