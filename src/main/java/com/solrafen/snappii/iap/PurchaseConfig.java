package com.solrafen.snappii.iap;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app config's "purchaseConfig": the subscriptions on offer keyed by product id, the ids of
 * one-time products, and whether a subscriber must register before submitting.
 */
public class PurchaseConfig {

    private boolean enforceRegistration;
    /**
     * Keeps the config's order of subscriptions. The getters hand out these live collections, so
     * changing one changes the config.
     */
    private Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private Set<String> productIds = new HashSet<>();

    public boolean isEnforceRegistration() {
        return enforceRegistration;
    }

    public Subscription getSubscription(String id) {
        return subscriptions.get(id);
    }

    public Map<String, Subscription> getSubscriptions() {
        return subscriptions;
    }

    /**
     * A live view of the map's keys, in config order.
     */
    public Set<String> getAllSubscriptionIds() {
        return subscriptions.keySet();
    }

    public Set<String> getAllProductIds() {
        return productIds;
    }

    public static class Subscription {

        /** "monthly", or "annual" (any other type counts as yearly). */
        private String type;
        private boolean available;

        public String getType() {
            return type;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
