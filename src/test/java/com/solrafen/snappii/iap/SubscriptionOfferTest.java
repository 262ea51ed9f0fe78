/*
 * Drives the whole app under Robolectric through a subscription offer. Billing is given two
 * subscription products, and a local server stub records form submissions. The test makes one
 * submission that goes through, then shows that the next one is blocked by an offer dialog that
 * leads to a plan list with the given prices. Picking the monthly plan replaces the app's purchase
 * info object, yet no subscription counts as bought. So submitting is still refused, and opening
 * another tab raises a fresh offer while the title stays on the form. The test sets the server and
 * screen fields, and stop reads them.
 */
package com.solrafen.snappii.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import serverstub.AppHost;
import serverstub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionOfferTest {

    private AppServer server;
    private Activity screen;

    @After
    public void stop() {
        // Sets the products and purchases that BillingClient hands out back to empty lists, so no
        // offer data carries into the next test.
        BillingClient.giveForTest(Collections.emptyList(), Collections.emptyList());
        server.stop();
    }

    @Test
    public void usedFreeSubmissionsShowTheOfferAndAPlanBoughtOnTheUnpaidStandInLeavesTheFormAndTabClosed() throws Exception {
        // Two subscription products, with no purchases (the empty second list). The plan dialog
        // must later show exactly these two prices.
        BillingClient.giveForTest(List.of(new ProductDetails("sub.monthly", "subs", "Monthly", "All forms", "$1.99"),
                new ProductDetails("sub.annual", "subs", "Annual", "All forms", "$19.99")), List.of());
        server = AppServer.start(null);
        AppHost.pointAppAt(server.getUrl());
        screen = AppHost.launch();
        AppHost.openTab(screen, "Pro form");
        ((TextView) AppHost.findControlView(screen, "iap-pro-note")).setText("First");
        // The first submit of "First" is let through; the wait is needed because the submission
        // reaches the server asynchronously.
        submit();
        AppHost.waitUntil(() -> server.submissions.getSubmitted().size() == 1);
        assertEquals(1, server.submissions.getSubmitted().size());

        // The second submit is not sent; it raises the offer dialog instead, whose title is
        // checked next.
        submit();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your App trial is over", Shadows.shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(screen);
        Dialog plans = ShadowDialog.getLatestDialog();
        assertEquals("$1.99", ((TextView) plans.findViewById(R.id.sub_monthly).findViewById(R.id.sub_item_price)).getText().toString());
        assertEquals("$19.99", ((TextView) plans.findViewById(R.id.sub_annual).findViewById(R.id.sub_item_price)).getText().toString());
        // Keeps this exact object so that an identity comparison, not equality, shows that a
        // purchase replaced it.
        PurchasesInfo before = SnappiiApplication.getInstance().getPurchasesInfo();
        plans.findViewById(R.id.sub_monthly).performClick();
        // Polls until the application hands back a different purchase info object after the
        // monthly row is clicked.
        AppHost.waitUntil(() -> SnappiiApplication.getInstance().getPurchasesInfo() != before);
        assertNotSame(before, SnappiiApplication.getInstance().getPurchasesInfo());
        // The new purchase info still does not make isSubscriptionPurchased true, so the form
        // stays locked.
        assertFalse(PurchaseHelper.isSubscriptionPurchased());

        // A third submit shows the offer again, and the server count stays at one.
        submit();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, server.submissions.getSubmitted().size());

        AppHost.openTab(screen, "Subscribers");
        // The title is still the form's, so the tab switch did not take place.
        assertEquals("Pro form", screen.getTitle().toString());
        // The identity check against the first offer proves that the tab switch raised a new
        // dialog rather than leaving the old one on screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offer && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private void submit() {
        // Clearing the recorded dialogs first means that getLatestAlertDialog afterwards can only
        // return a dialog raised by this submit.
        ShadowAlertDialog.reset();
        AppHost.tabForm(screen).formSubmit();
        AppHost.settle(screen);
    }
}
