package com.solrafen.snappii.application;

import com.solrafen.snappii.application.configloader.ConfigVersion;

/**
 * Events the app posts on the EventBus for the screen that hosts the forms.
 */
public class BusMessages {

    /**
     * A submission started: show progress, with the message when there is one.
     */
    public static class ShowProgressBar {
        /**
         * Null when there is no message; then the progress shows alone.
         */
        public final String message;

        public ShowProgressBar() {
            // No message.
            this(null);
        }

        public ShowProgressBar(String message) {
            this.message = message;
        }
    }

    /**
     * A submission ended; the form's id when it succeeded, null when it failed.
     */
    public static class SubmitFinishedEvent {
        public final String formControlId;

        public SubmitFinishedEvent() {
            // No id: the submission failed.
            this(null);
        }

        public SubmitFinishedEvent(String formControlId) {
            this.formControlId = formControlId;
        }
    }

    /**
     * The app's trial has ended: the form can't be submitted.
     */
    public static class NeedSnappiiSubscription {
    }

    /**
     * The form needs an in-app subscription before it is submitted.
     */
    public static class NeedIapSubscription {
        public final String controlId;

        /**
         * The control of the form that needs the subscription.
         */
        public NeedIapSubscription(String controlId) {
            this.controlId = controlId;
        }
    }

    /**
     * The user chose a product to buy ("subs" for a subscription) for the form of controlId.
     */
    public static class StartPurchaseEvent {
        public final String productId;
        /**
         * "subs" for a subscription.
         */
        public final String productType;
        public final String controlId;

        public StartPurchaseEvent(String productId, String productType, String controlId) {
            this.productId = productId;
            this.productType = productType;
            this.controlId = controlId;
        }
    }

    /**
     * The server disabled the user: sign them out.
     */
    public static class LogoutUser {
    }

    /**
     * The server disabled the app, or its config changed: load it again.
     */
    public static class ReloadApplication {
    }

    /**
     * A new version of the app (of its branch, appType) was published.
     */
    public static class NewVersionAppEvent {
        public final long appId;
        public final int appType;
        /**
         * The version as the server published it; compare it with ConfigVersion.isNewer.
         */
        public final ConfigVersion version;
        public final String appName;

        public NewVersionAppEvent(long appId, int appType, ConfigVersion version, String appName) {
            this.appId = appId;
            this.appType = appType;
            this.version = version;
            this.appName = appName;
        }
    }
}
