// Stand-in for the Google Play billing library (com.android.billingclient, not served here): the connection's listener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
