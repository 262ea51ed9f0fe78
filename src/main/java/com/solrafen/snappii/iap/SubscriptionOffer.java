/*
 * Runs subscription sales for one Activity. A subscribers-only button, or a NeedIapSubscription
 * bus event, opens the offer dialog with the monthly and annual plans the user doesn't own. A
 * StartPurchaseEvent sets up billing and launches the purchase. It then refreshes the app's
 * purchases and reports each bought purchase's token to the server. Both @Subscribe handlers run
 * on the main thread.
 */
package com.solrafen.snappii.iap;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.SendSubscriptionInfoCommand;
import com.solrafen.snappii.ui.fragments.IapSubscriptionsDialogFragment;
import com.solrafen.snappii.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The screen's part of in-app subscriptions (registered on the EventBus by the host): shows the
 * subscription offer when a form needs a subscription, buys the plan the user picks with
 * PurchaseHelper, then queries the user's purchases again and tells the server of a purchase
 * made; and keeps screens for subscribers only closed to others.
 */
public class SubscriptionOffer {
    private final Activity activity;

    public SubscriptionOffer(Activity activity) {
        this.activity = activity;
    }

    /**
     * True, and the offer shows, when the control is for subscribers only and the user has no
     * subscription.
     */
    public boolean isClosed(Control control) {
        // All three must hold: a CustomButton marked subscribers-only, IAP enabled, and no
        // subscription bought. Any other control is never closed here.
        if (control instanceof CustomButton && ((CustomButton) control).isAvailableForSubscribersOnly()
                && PurchaseHelper.isEnabledIap() && !PurchaseHelper.isSubscriptionPurchased()) {
            // Called directly rather than posted, so the dialog opens whether or not this object
            // is registered on the bus.
            onNeedIapSubscription(new BusMessages.NeedIapSubscription(control.getControlId()));
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedIapSubscription(BusMessages.NeedIapSubscription event) {
        // The map is read by the keys "monthly" and "annual"; a missing key gives null, which goes
        // to the dialog as is.
        Map<String, ProductDetails> offers = new PurchaseHelper(activity, null).subscriptionsNotOwnedUser(
                SnappiiApplication.getInstance().getPurchasesInfo(), SnappiiApplication.getConfig().getPurchaseConfig());
        IapSubscriptionsDialogFragment.newInstance(null, null, event.controlId, ContextCompat.getColor(activity, R.color.colorPrimary),
                offers.get("monthly"), offers.get("annual")).show(activity.getFragmentManager(), IapSubscriptionsDialogFragment.TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartPurchase(BusMessages.StartPurchaseEvent event) {
        SnappiiApplication app = SnappiiApplication.getInstance();
        ProductDetails product = app.getPurchasesInfo().getSkuDetails(event.productId);
        PurchaseHelper helper = new PurchaseHelper(activity, null);
        // Billing must be set up before launchPurchaseFlow; if setup fails, the purchase is
        // dropped with only a warning.
        helper.startSetup(setup -> {
            if (!setup.isSuccess()) {
                Timber.w("Billing not set up: %s", setup);
                return;
            }
            helper.launchPurchaseFlow(activity, product, (result, purchases) -> {
                Timber.d("Purchase of %s: %s", event.productId, result);
                // Runs whatever the result, so a cancelled or failed purchase still releases the
                // helper and refreshes purchases.
                helper.disposeWhenFinished();
                app.queryPurchases();
                if (result.isSuccess()) {
                    // Only a successful result reports purchases, one request per purchase.
                    for (Purchase purchase : purchases) {
                        sendSubscriptionInfo(purchase, event);
                    }
                }
            });
        });
    }

    private static void sendSubscriptionInfo(Purchase purchase, BusMessages.StartPurchaseEvent event) {
        SnappiiApplication app = SnappiiApplication.getInstance();
        // Product type is 1 for "subs" and 0 for any other type.
        SendSubscriptionInfoCommand command = new SendSubscriptionInfoCommand.SendSubscriptionInfoRequestBuilder(app.getProcessorUrl())
                .setAppDbId(String.valueOf(SnappiiApplication.getConfig().getAppDbId()))
                .setUserId(String.valueOf(app.getUserInfo().getID()))
                .setDeviceType(Utils.getDeviceType())
                .setDeviceId(Utils.getDeviceId())
                .setStorePurchaseId(purchase.getPurchaseToken())
                .setSnappiiProductId(event.productId)
                .setProductType("subs".equals(event.productType) ? 1 : 0)
                .buildCommand();
        // Sent on an io thread; the answer and any error are only logged.
        SnappiiApiClient.getInstance().execute(command).subscribeOn(Schedulers.io())
                .subscribe(answer -> Timber.d("Subscription info sent"), error -> Timber.e(error, "Subscription info"));
    }
}
