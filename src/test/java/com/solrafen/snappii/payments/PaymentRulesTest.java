/*
 * Tests PaymentDetails amount calculation and the Stripe charge service against the app's server
 * stub. Every case starts from the same two-item basket (2 × 3.50 + 1 × 10.00 = 17.00) and may
 * attach a shipping address before calculatePaymentAmount asks the server for tax and shipping.
 * Failures are caught and their messages compared. Charges are made through StripeChargeService
 * with request options that send the Stripe client to the stub, and the test reads back the fields
 * the stub recorded.
 */
package com.solrafen.snappii.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.payments.stripe.StripeCard;
import com.solrafen.snappii.payments.stripe.StripeChargeService;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SCardInputValue;
import com.stripe.net.RequestOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Rule
    public final RunningApp app = new RunningApp("Welcome");

    @Test
    public void amountsAreTheItemsWithTheServersTaxAndShippingForTheAddress() throws Exception {
        // With no address, tax and shipping are zero and print as "0", so the total equals the
        // 17.00 subtotal.
        assertEquals(List.of("17.00", "0", "0", "17.00"), amounts(details(null)));

        PaymentDetails abroad = items();
        abroad.setShippingAddress(address("FR", ""));
        // The server refuses a French address with its own message, and the failed calculation
        // leaves the total at the subtotal.
        assertEquals("We do not ship to FR", failure(abroad).getMessage());
        assertEquals("17.00", abroad.getTotal().toString());
        // A basket with no items fails before any address rule applies.
        assertEquals("Lacks payment items to calculate payment amount", failure(new PaymentDetails("USD", "$", false)).getMessage());
    }

    @Test
    public void aChargeDescribesItsItemsAndSendsOnlyTheAmountsThatAreNotZero() throws Exception {
        // Without this, the stub would decline the charge.
        app.server().payments.acceptPaymentsForTest();
        SCardInputValue.CreditCard card = new SCardInputValue.CreditCard().setNumber("4242424242424242").setExpMonth("12")
                .setExpYear("2030").setCvc("123");
        // For this WA address the total is 22.00: 17.00 plus 5.00 shipping, with zero tax.
        assertTrue(charge(details(address("US", "WA")), card).isSuccess());
        Map<String, String> sent = app.server().payments.charges.get(0);
        assertEquals("Coffee, Mug", sent.get("itemId"));
        assertEquals("Coffee (2 item(s) - $3.50); Mug (1 item(s) - $10.00)", sent.get("description"));
        assertEquals(List.of("22.00", "$17.00", "", "$5.00", "1 Main St, WA, US", "tok_1"), List.of(sent.get("totalAmount"),
                sent.get("subtotal"), sent.get("tax"), sent.get("shipping"), sent.get("shippingAddress"), sent.get("stripeToken")));

        // A card given by an id the stub does not know fails with the stub's "No such card" error,
        // and no second charge is recorded.
        assertTrue(charge(details(null), card.setCardId("card_9")).getErrorMessage().contains("No such card: card_9"));
        assertEquals(1, app.server().payments.charges.size());
    }

    private PaymentConfirmation charge(PaymentDetails details, SCardInputValue.CreditCard card) throws Exception {
        // The Stripe client is given the stub's URL with "/api" removed as its base, so its
        // requests reach the stub's root paths.
        RequestOptions options = RequestOptions.builder().setApiKey("pk_test_sample")
                .setBaseUrl(app.server().getUrl().replace("/api", "")).build();
        return new StripeChargeService(options, new StripeCard(card), NewSnappiiRequestor.getSharedInstance()).charge(details);
    }

    private static PaymentDetails items() {
        PaymentDetails details = new PaymentDetails("USD", "$", false);
        details.addPaymentItem(new PaymentItem("Coffee", new BigDecimal("3.50"), 2));
        details.addPaymentItem(new PaymentItem("Mug", new BigDecimal("10.00"), 1));
        return details;
    }

    private static PaymentDetails details(SAddressInputValue.Address address) throws Exception {
        // setShippingAddress returns the same details object, which lets the setter be chained; a
        // null address means no shipping address.
        PaymentDetails details = items().setShippingAddress(address);
        details.calculatePaymentAmount();
        return details;
    }

    private static SAddressInputValue.Address address(String country, String state) {
        SAddressInputValue.Address address = new SAddressInputValue.Address();
        address.setLine1("1 Main St");
        address.setState(state);
        address.setCountry(country);
        return address;
    }

    private static List<String> amounts(PaymentDetails details) {
        return List.of(details.getSubtotal().toString(), details.getTaxAmount().toString(),
                details.getShippingAmount().toString(), details.getTotal().toString());
    }

    private static Exception failure(PaymentDetails details) {
        try {
            // Returns whatever calculatePaymentAmount throws; if it returns normally, the
            // AssertionError fails the calling test.
            details.calculatePaymentAmount();
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("No exception");
    }
}
