/*
 * Exercises the checkout form through the RunningApp rule, which provides a launched screen on the
 * named tab and a server stub that records card tokens, charges, saved cards, data source rows and
 * submissions. Helpers type into controls looked up by control id, tap views found by their
 * visible text, and read and close the alert dialog that each payment ends with, so the next step
 * sees a fresh one. The tests cover tax and shipping coming from the server for an address, a
 * declined new card, a card saved with a payment then picked and deleted, and a payment form that
 * submits an order after paying. The screen is fixed at 360 by 640 dp.
 */
package com.solrafen.snappii.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SCardInputValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import serverstub.AppHost;
import serverstub.AppServer;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PaymentFormTest {

    @Rule
    public final RunningApp app = new RunningApp("Checkout");

    @Test
    public void taxAndShippingComeFromTheServerAndANewCardIsDeclined() {
        // With a full address, the server supplies tax 1.23 and shipping 5.00 on the 17.00
        // subtotal, so the total is 17.00 + 1.23 + 5.00 = 23.23.
        address("1 Main St", "Los Angeles", "CA", "90001", "US");
        assertTrue(form().hasUserInput());
        assertEquals(List.of("17.00", "1.23", "5.00", "23.23"),
                List.of(shown("pay-subtotal"), shown("pay-tax"), shown("pay-shipping"), shown("pay-total")));
        newCard("pay-card", "4242424242424242");
        // A saved new card is shown as its brand, four bullet characters and its last four digits.
        assertTrue(AppHost.screenTexts(app.screen()).contains("Visa \u2022\u2022\u2022\u2022 4242"));

        // On a decline the card is still tokenized (one token recorded), but no charge is stored.
        assertEquals("Your card was declined.", pay());
        assertEquals(1, app.server().payments.tokens.size());
        assertTrue(app.server().payments.charges.isEmpty());

        // Clearing all five address parts drops tax and shipping, so the total falls back to the
        // 17.00 subtotal, and paying is refused with the missing-address message.
        address("", "", "", "", "");
        assertEquals("17.00", shown("pay-total"));
        assertEquals("Lacks shipping address to calculate payment amount", pay());
    }

    @Test
    public void aCardSavedWithAPaymentIsPickedFromTheListAndDeletedOnTheServer() {
        AppServer server = app.server();
        // Makes the stub accept charges; without it, payments get the decline seen in the first
        // test.
        server.payments.acceptPaymentsForTest();
        address("1 Main St", "Austin", "TX", "73301", "US");
        newCard("pay-card", "5555555555554444");
        // Ticking save-card before paying makes the server store the card along with the charge.
        tap(AppHost.findControlView(app.screen(), "pay-save-card"));
        assertEquals("Thank you, your payment was made.", pay());
        // This total differs from the Los Angeles case only through the tax and shipping the
        // server computes for this address.
        assertEquals("23.06", server.payments.charges.get(0).get("totalAmount"));
        // The server's id for the single saved card; the form value must later carry the same id.
        String cardId = server.payments.savedCards.keySet().iterator().next();

        tap(find("Saved cards"));
        // Called only to wait until the saved-card list has at least one row before the screen
        // texts are read.
        row();
        assertTrue(AppHost.screenTexts(app.screen()).containsAll(List.of("MasterCard", "**** **** **** 4444")));
        // Tapping the first row picks that card and returns to the checkout form, as the title
        // check shows.
        tap(row());
        assertEquals("Checkout", app.screen().getTitle().toString());
        assertTrue(AppHost.screenTexts(app.screen()).contains("MasterCard \u2022\u2022\u2022\u2022 4444"));
        // The picked card is kept by its server id, not as a newly typed number.
        assertEquals(cardId, ((SCardInputValue) form().getValue().getValueByControlId("pay-card")).getCreditCard().getCardId());

        tap(find("Saved cards"));
        // Edit mode reveals a delete button on each row; the first row's button is tapped and the
        // confirmation accepted.
        tap(find("Edit"));
        tap(row().findViewById(R.id.delete_button));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion happens on the server asynchronously, so the test waits until the saved cards
        // map is empty.
        AppHost.waitUntil(server.payments.savedCards::isEmpty);
        assertTrue(server.payments.savedCards.isEmpty());
        // Both the server's saved card store and its data source rows (read through rows(10)) are
        // expected to be empty afterwards.
        assertTrue(server.dataSources.rows(10).isEmpty());
    }

    @Test
    public void aPaymentFormOpenedFromAnOrderSubmitsTheOrderAfterThePayment() {
        AppServer server = app.server();
        server.payments.acceptPaymentsForTest();
        AppHost.openTab(app.screen(), "Paid order");
        ((TextView) AppHost.findControlView(app.screen(), "paid-name")).setText("Ann Brown");
        // The order form's button opens the payment form, so the card is entered under the order's
        // card control id.
        tap(find("Pay and send"));
        newCard("paid-card", "4242424242424242");
        assertEquals("Thank you, your payment was made.", pay());
        assertEquals("8.00", server.payments.charges.get(0).get("totalAmount"));
        // After the 8.00 charge succeeds, the order itself is submitted; the test waits for it,
        // then checks its form id and that its data holds the typed name.
        AppHost.waitUntil(() -> !server.submissions.getSubmitted().isEmpty());
        Map<String, String> order = server.submissions.getSubmitted().get(0);
        assertEquals("paid-order", order.get("formId"));
        assertTrue(order.get("data").contains("Ann Brown"));
    }

    private void address(String... parts) {
        ViewGroup address = AppHost.findControlView(app.screen(), "pay-address");
        for (int i = 0; i < parts.length; i++) {
            ((TextView) address.getChildAt(i + 1)).setText(parts[i]);
        }
        AppHost.settle(app.screen());
    }

    /**
     * Opens new-card entry, then fills five sub-controls whose ids are the card control id plus a
     * suffix, for example "pay-card-number". formSave commits the card so it shows in the form.
     */
    private void newCard(String cardInputId, String number) {
        tap(find("New card"));
        // The expiry and the other values are fixed; only the number varies, which decides the
        // brand and the last four digits shown.
        String[] values = {number, "12", "2030", "123", "Ann Brown"};
        String[] fields = {"-number", "-month", "-year", "-cvc", "-name"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) AppHost.findControlView(app.screen(), cardInputId + fields[i])).setText(values[i]);
        }
        form().formSave();
        AppHost.settle(app.screen());
    }

    /** Pays, and gives the message shown (the dialog is closed). */
    private String pay() {
        form().formSubmit();
        // Checking isShowing, not only non-null, skips an earlier dialog that was already closed,
        // since it may still be the latest one recorded.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Pressing the positive button closes the dialog, so a later pay call waits for its own
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(app.screen());
        return message;
    }

    private String shown(String controlId) {
        return ((TextView) AppHost.findControlView(app.screen(), controlId)).getText().toString();
    }

    private FormView form() {
        return AppHost.tabForm(app.screen());
    }

    private View row() {
        // Waits until a RecyclerView exists in the window and has a child, then returns child 0,
        // which is the top visible row.
        AppHost.waitUntil(() -> find(RecyclerView.class::isInstance) != null && ((RecyclerView) find(RecyclerView.class::isInstance)).getChildCount() > 0);
        return ((RecyclerView) find(RecyclerView.class::isInstance)).getChildAt(0);
    }

    private void tap(View view) {
        view.performClick();
        AppHost.settle(app.screen());
    }

    private View find(String text) {
        // Matches only shown TextViews whose whole text equals the given string, so hidden views
        // with the same label are ignored.
        return find(v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    private View find(Predicate<View> match) {
        // The search starts at the activity window's decor view, so it covers the toolbar as well
        // as the tab content.
        return AppHost.find(app.screen().getWindow().getDecorView(), match);
    }
}
