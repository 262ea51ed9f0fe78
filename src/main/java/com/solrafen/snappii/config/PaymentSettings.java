package com.solrafen.snappii.config;

/**
 * The app's payment settings ("paymentSettings" in the config): live or test mode, the
 * currency, the payment processor's publishable key, and the data source of the user's saved
 * cards.
 */
public class PaymentSettings {
    /**
     * False (test mode) until set.
     */
    private boolean liveMode;
    /**
     * USD and "$" are used until the config gives others.
     */
    private String currencyCode = "USD";
    private String currencySymbol = "$";
    private String publishableKey;
    /**
     * 0 while no cards data source is set.
     */
    private int cardsDataSourceId;

    public boolean isLiveMode() {
        return liveMode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getPublishableKey() {
        return publishableKey;
    }

    public int getCardsDataSourceId() {
        return cardsDataSourceId;
    }
}
