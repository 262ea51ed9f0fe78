// Stand-in for the Google Play billing library (com.android.billingclient, not served here): the
// billing service, answering as it does for a user who has paid for nothing. It connects, owns no
// purchases and has no purchase history; it knows no products, so their details come back empty;
// a purchase flow ends without a purchase (the user canceled, or the item is unavailable when the
// product is unknown). Answers come later on the main thread, as the service's do. Only a test's
// own call (giveForTest) may give it products and purchases; the app and the start never do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static List<ProductDetails> products = Collections.emptyList();
    private static List<Purchase> purchases = Collections.emptyList();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: what the store sells and what this user owns, in place of what it had. */
    public static void giveForTest(List<ProductDetails> productDetails, List<Purchase> ownedPurchases) {
        products = new ArrayList<>(productDetails);
        purchases = new ArrayList<>(ownedPurchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainThread.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * A fixed answer on any device: only subscriptions are supported.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        // A purchase whose product was not given never comes back here, unlike the library.
        for (Purchase purchase : purchases) {
            ProductDetails product = product(purchase.getProducts().get(0));
            if (product != null && product.getProductType().equals(params.productType)) {
                owned.add(purchase);
            }
        }
        mainThread.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        mainThread.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.products) {
            ProductDetails product = product(asked.productId);
            if (product != null && product.getProductType().equals(asked.productType)) {
                found.add(product);
            }
        }
        mainThread.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Shows no purchase sheet: the flow ends with the user canceling, or unavailable for an unknown product. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        BillingResult launched = result(product(productId) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE);
        BillingResult ended = launched.getResponseCode() == BillingResponseCode.OK ? result(BillingResponseCode.USER_CANCELED) : launched;
        mainThread.post(() -> purchasesUpdatedListener.onPurchasesUpdated(ended, null));
        return launched;
    }

    /**
     * Answers even when not connected. The purchase stays as its JSON says, so a later query never
     * shows it acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                code = BillingResponseCode.OK;
            }
        }
        BillingResult answer = result(code);
        mainThread.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    private static ProductDetails product(String productId) {
        for (ProductDetails product : products) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Billing stand-in: answer " + code);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Checks nothing, unlike the library, whose build throws without a listener or without
         * enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface ProductType {
        String SUBS = "subs";
    }
}
