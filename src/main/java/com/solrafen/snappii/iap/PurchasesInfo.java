/*
 * Keeps product details and purchases from the Play Billing library in two maps keyed by product
 * ID and answers lookups against them. Adding an entry with an existing key replaces the earlier
 * one.
 */
package com.solrafen.snappii.iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases data holder.
 */

public class PurchasesInfo {

    Map<String, ProductDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();
    public boolean isSubscriptionsExpired = false;

    public ProductDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Both list getters return new lists, so changes to them do not touch the maps.
     */
    List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    public List<ProductDetails> getAllSkuDetails() {
        return new ArrayList<>(mSkuMap.values());
    }

    void addSkuDetails(ProductDetails skuDetails) {
        mSkuMap.put(skuDetails.getProductId(), skuDetails);
    }

    public void addPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Each purchase is keyed by its first SKU only; a later purchase with the same first
            // SKU replaces the earlier one.
            mPurchaseMap.put(purchase.getSkus().get(0), purchase);
        }
    }

    /**
     * Returns true when the purchase's first product ID matches any stored ProductDetails,
     * whatever its product type; an empty details map gives false.
     */
    public boolean isSubscriptionType(Purchase purchase) {
        List<ProductDetails> allSkuDetails = getAllSkuDetails();
        String productId = purchase.getProducts().get(0);
        for (ProductDetails details : allSkuDetails) {
            if (details.getProductId().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the matched details' product type string, or null when no details are stored for the
     * purchase's first product ID.
     */
    public String getPurchaseType(Purchase purchase) {
        List<ProductDetails> allSkuDetails = getAllSkuDetails();
        String productId = purchase.getProducts().get(0);
        for (ProductDetails details : allSkuDetails) {
            if (details.getProductId().equals(productId)) {
                return details.getProductType();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "PurchasesInfo{" +
                "mSkuMap=" + mSkuMap +
                ", mPurchaseMap=" + mPurchaseMap +
                '}';
    }
}
