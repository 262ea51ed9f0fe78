/*
 * Charges a payment form through Stripe. It finds the form's card and address values and builds
 * the payment details from the form's payment control. It adds shipping from the address, charges
 * the card, then saves a new card with the payment processor when asked to. A missing card or a
 * failed charge is thrown, and FormSubmitTask.run turns it into a failed result.
 */
package com.solrafen.snappii.submit.tasks;

import android.content.Context;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.SaveCardRequest;
import com.solrafen.snappii.payments.PaymentConfirmation;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.sources.PaymentSourceFactory;
import com.solrafen.snappii.payments.stripe.StripeCard;
import com.solrafen.snappii.payments.stripe.StripeChargeService;
import com.solrafen.snappii.payments.stripe.StripePayment;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.TaskActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.stripe.net.RequestOptions;

/**
 * Pays for a payment form's items ("submitPayment"): the amounts with the tax and shipping to the
 * form's address, charged through Stripe to the form's card (a new card is made into a token at
 * the Stripe API base, the setting "stripeApiBase"). A new card is saved with the payment
 * processor after the payment when the form's save-card input is on.
 */
class PaymentTask extends FormSubmitTask {

    PaymentTask(FormAction action, SubmitFormData data) {
        super(action, data);
    }

    @Override
    protected ActionResult perform() throws Exception {
        SnappiiApplication app = SnappiiApplication.getInstance();
        Config config = SnappiiApplication.getConfig();
        PaymentSettings settings = config.getPaymentSettings();
        SFormValue form = data.getFormValue();
        // The signed-in user's id both scopes the payment details and is the owner of a saved
        // card.
        int userId = app.getUserInfo().getID();
        SCardInputValue cardValue = null;
        SAddressInputValue addressValue = null;
        // Only the first card value and the first address value are used; later ones are ignored.
        for (SValue value : form.getValues()) {
            if (value instanceof SCardInputValue && cardValue == null) {
                cardValue = (SCardInputValue) value;
            } else if (value instanceof SAddressInputValue && addressValue == null) {
                addressValue = (SAddressInputValue) value;
            }
        }
        PaymentDetails details = PaymentSourceFactory.getChoiceSourceImpl(settings,
                (PaymentControl) config.getControlById(form.getControlId()), form, userId).getPaymentDetails(null);
        // With an address input present, shipping is set even when the address is null, using an
        // empty Address, and the amount is recalculated. Without one, the details stay as the
        // source returned them.
        if (addressValue != null) {
            details.setShippingAddress(addressValue.getAddress() != null ? addressValue.getAddress() : new SAddressInputValue.Address())
                    .calculatePaymentAmount();
        }
        // Checked after the details are built but before any charge, so a form with no chosen card
        // sends nothing to Stripe.
        if (cardValue == null || cardValue.getCreditCard() == null) {
            throw new Exception(Utils.getLocalString("paymentNoCardMessage", "Choose a saved card or enter a new one."));
        }
        StripeCard card = new StripeCard(cardValue.getCreditCard());
        // The publishable key comes from the payment settings. The base URL is taken from the
        // "stripeApiBase" entry in the private "settings" preferences, with the app resource as
        // the fallback.
        RequestOptions options = RequestOptions.builder().setApiKey(settings.getPublishableKey())
                .setBaseUrl(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("stripeApiBase", app.getString(R.string.stripeApiBase)))
                .build();
        NewSnappiiRequestor requestor = NewSnappiiRequestor.getSharedInstance();
        PaymentConfirmation confirmation = new StripeChargeService(options, card, requestor).charge(details);
        // A declined or failed charge is thrown with Stripe's message and becomes the task's
        // failed result.
        if (!confirmation.isSuccess()) {
            throw new Exception(confirmation.getErrorMessage());
        }
        CardInput cardInput = (CardInput) config.getControlById(cardValue.getControlId());
        // No save-card control configured means no card is saved.
        SValue saveCard = cardInput.getSaveCardCtrlId() == null ? null : form.getValueByControlId(cardInput.getSaveCardCtrlId());
        // Saving happens only for a new card, one with an empty card id, and only when the save
        // control's text equals its BooleanInput yes value. Any other value, such as an empty one,
        // skips it.
        if (card.getCardId().isEmpty() && saveCard != null
                && ((BooleanInput) config.getControlById(saveCard.getControlId())).getYesValue().equals(saveCard.getTextValue())) {
            // The card is tokenized a second time for saving, after the charge has already
            // succeeded. If this throws, the result is a failure even though the payment was made.
            requestor.execute(new SaveCardRequest.SaveCardRequestBuilder(String.valueOf(app.getAppModule().getAppId()), String.valueOf(userId))
                    .setStripeToken(new StripePayment(options).createToken(card).getId())
                    .setUseLiveMode(settings.isLiveMode())
                    .buildCommand());
        }
        // On success it returns a "message" result with the localized thank-you text.
        return new TaskActionResult(getAction().getActionType(), "message",
                Utils.getLocalString("paymentSuccessMessage", "Thank you, your payment was made."), null);
    }
}
