/*
 * Launches the app from a stub server, with or without a purchase config, and with fake billing
 * products and purchases. It then checks what PurchaseHelper and PurchasesInfo report: whether IAP
 * is enabled, whether a subscription counts as bought, what stays on offer, and when a trial
 * counts as expired.
 */
package com.solrafen.snappii.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AbstractAppModule;
import com.solrafen.snappii.application.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import serverstub.AppHost;
import serverstub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    /**
     * App config with a purchase section, served by the stub server.
     */
    private static final String IAP_APP = "src/test/resources/iap-app.json";

    private AppServer server;

    /**
     * Billing test data is set through a static call, so it is reset to empty lists after each
     * test. server stays null in the test that launches nothing.
     */
    @After
    public void stop() {
        BillingClient.giveForTest(Collections.emptyList(), Collections.emptyList());
        if (server != null) {
            server.stop();
        }
    }

    private void launch(String appFile) throws Exception {
        server = AppServer.start(appFile);
        AppHost.pointAppAt(server.getUrl());
        AppHost.launch();
        // Idling the main looper runs the work that launch posted before the checks read its
        // results.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appWithPurchaseConfigQueriesPurchasesAndStaysGatedUnpaid() throws Exception {
        launch(IAP_APP);

        // With no purchases given, IAP is on and no subscription counts as bought.
        assertTrue(PurchaseHelper.isEnabledIap());
        assertFalse(PurchaseHelper.isSubscriptionPurchased());
    }

    @Test
    public void appWithoutPurchaseConfigHasNoIap() throws Exception {
        Path app = Files.createTempFile("no-iap", ".json");
        // A config with no purchase section turns IAP off.
        Files.writeString(app, "{\"appVersion\": 2, \"appId\": \"com.example.noiap\", \"tabs\": []}");
        launch(app.toString());

        assertFalse(PurchaseHelper.isEnabledIap());
    }

    @Test
    public void purchaseThatFailsTheSignatureCheckIsNotKeptAndItsProductStaysOnOffer() throws Exception {
        ProductDetails monthly = new ProductDetails("sub.monthly", "subs", "Monthly", "All forms", "$1.99");
        // This purchase's signature fails verification. info keeps no purchase for sub.monthly
        // while its product details stay. subscriptionsNotOwnedUser, keyed by monthly, still
        // offers that product.
        Purchase purchase = new Purchase("{\"productId\":\"sub.monthly\",\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl");
        BillingClient.giveForTest(List.of(monthly), List.of(purchase));
        launch(IAP_APP);

        PurchasesInfo info = SnappiiApplication.getInstance().getPurchasesInfo();
        assertNull(info.getPurchase("sub.monthly"));
        assertNotNull(info.getSkuDetails("sub.monthly"));
        assertFalse(PurchaseHelper.isSubscriptionPurchased());
        PurchaseHelper helper = new PurchaseHelper(SnappiiApplication.getInstance(), null);
        assertEquals(monthly, helper.subscriptionsNotOwnedUser(info, SnappiiApplication.getConfig().getPurchaseConfig()).get("monthly"));
    }

    @Test
    public void trialIsExpiredOnlyWhenIapIsActiveAndTheAppInfoSaysSo() {
        // Uses the module the app already holds; this test starts no server.
        @SuppressWarnings("unchecked")
        AbstractAppModule<AppInfo> module = (AbstractAppModule<AppInfo>) SnappiiApplication.getInstance().getAppModule();
        // The no-argument form reads the module's app info. It is false before any is set and true
        // once iap is active with trialExpired.
        assertFalse(PurchaseHelper.isTrialEnabledAndExpired());

        module.setAppInfo(appInfo("{\"iap\":{\"active\":true,\"trialExpired\":true}}"));
        assertTrue(PurchaseHelper.isTrialEnabledAndExpired());

        // Both flags must be true: inactive IAP, a missing trialExpired or no iap object all give
        // false.
        assertFalse(PurchaseHelper.isTrialEnabledAndExpired(appInfo("{\"iap\":{\"active\":false,\"trialExpired\":true}}")));
        assertFalse(PurchaseHelper.isTrialEnabledAndExpired(appInfo("{\"iap\":{\"active\":true}}")));
        assertFalse(PurchaseHelper.isTrialEnabledAndExpired(appInfo("{}")));
    }

    private static AppInfo appInfo(String json) {
        return new Gson().fromJson(json, AppInfo.class);
    }
}
