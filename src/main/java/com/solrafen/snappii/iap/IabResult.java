package com.solrafen.snappii.iap;

/**
 * The outcome of a billing call: 0 is success; PurchaseHelper.getResponseDesc names the codes.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only 0 is success; every other code, negative ones too, is failure.
        return response == 0;
    }

    @Override
    public String toString() {
        return PurchaseHelper.getResponseDesc(response) + " (" + message + ")";
    }
}
