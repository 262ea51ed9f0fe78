package com.solrafen.snappii.payments;

/**
 * Whether the payment processor took a payment, and its message when it did not.
 */
public class PaymentConfirmation {
    private final boolean success;
    /**
     * Null until setErrorMessage is called; success itself cannot change.
     */
    private String errorMessage;

    public PaymentConfirmation(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
