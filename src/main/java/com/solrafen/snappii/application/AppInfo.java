package com.solrafen.snappii.application;

/**
 * What the server tells about the app beyond its config.
 */
public class AppInfo {

    /**
     * Null when never set; callers check before reading the purchase state.
     */
    private IAP iap;

    public IAP getIap() {
        return iap;
    }

    /**
     * The app's in-app purchase state: whether its subscriptions are on, and whether the free
     * trial is over.
     */
    public static class IAP {

        private boolean active;
        private boolean trialExpired;

        public boolean isActive() {
            return active;
        }

        public boolean isTrialExpired() {
            return trialExpired;
        }
    }
}
