package com.solrafen.snappii.config;

/**
 * The app's payment settings ("paymentSettings" in the config): live or test mode, and the
 * currency.
 */
public class PaymentSettings {
    private boolean liveMode;
    private String currencyCode = "USD";
    private String currencySymbol = "$";

    public boolean isLiveMode() {
        return liveMode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }
}
