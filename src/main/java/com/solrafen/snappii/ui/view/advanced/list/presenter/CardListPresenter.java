/*
 * Lists saved payment cards from a data source and turns a tapped row into a card input value for
 * the form that opened the list. onItemClick copies the row's raw card and billing-address fields
 * into a CreditCard. It attaches that card to an SCardInputValue keyed by this control's id, wraps
 * it in an SFormValue and hands it to the form manager's popForm. Deleting a row that has a remote
 * card id first sends a delete request for that card, then removes the row through the base class
 * without waiting for the request.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.DeleteSavedCardCommand;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;

import java.io.IOException;

import timber.log.Timber;

public class CardListPresenter extends AdvancedListPresenterImpl {
    public CardListPresenter(AdvancedControl control, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider, DataLoader dataLoader, NewSnappiiRequestor requestor, DataSourceInteractor dataSourceInteractor, AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);

        // Read after the base click handling has run, using the same position.
        DatasourceItem item = getDataProvider().getItem(position);

        String controlId = getControl().getControlId();
        SCardInputValue value = new SCardInputValue(controlId);

        // Each raw value is cast to String, so a non-string value under these keys throws
        // ClassCastException. A missing key gives null, which is passed to the setter as it is.
        String cardNumber = (String) item.getRawValues().get("Number");
        String expMonth = (String) item.getRawValues().get("ExpMonth");
        String expYear = (String) item.getRawValues().get("ExpYear");
        String cvc = (String) item.getRawValues().get("CvcCode");
        String brand = (String) item.getRawValues().get("Brand");
        String stripeId = (String) item.getRawValues().get("StripeId");

        String addressLine1 = (String) item.getRawValues().get("AddressLine1");
        String addressLine2 = (String) item.getRawValues().get("AddressLine2");
        String addressCity = (String) item.getRawValues().get("AddressCity");
        String addressState = (String) item.getRawValues().get("AddressState");
        String addressCountry = (String) item.getRawValues().get("AddressCountry");
        String addressZip = (String) item.getRawValues().get("AddressZip");
        String cardholderName = (String) item.getRawValues().get("CardholderName");

        SCardInputValue.CreditCard creditCard = new SCardInputValue.CreditCard();
        // Each setter returns the card, which allows the chain; StripeId becomes the card id.
        creditCard.setNumber(cardNumber)
        .setExpMonth(expMonth)
        .setExpYear(expYear)
        .setCvc(cvc)
        .setBrand(brand)
        .setCardId(stripeId)
        .setAddressLine1(addressLine1)
        .setAddressLine2(addressLine2)
        .setAddressCity(addressCity)
        .setAddressState(addressState)
        .setAddressCountry(addressCountry)
        .setAddressZip(addressZip)
        .setCardholderName(cardholderName);

        value.setCreditCard(creditCard);

        SFormValue sFormValue = new SFormValue( controlId);
        sFormValue.addControlValue(value);
        SnappiiApplication.getFormManager().popForm(sFormValue, true);

    }

    @Override
    public void deleteItem(int position) {

        DatasourceItem item = getDataProvider().getItem(position);

        String stripeId = (String) item.getRawValues().get("StripeId");
        // Only rows with a non-empty remote card id trigger the remote delete; the local row is
        // removed in either case.
        if (!stripeId.isEmpty()) {
            deleteCardFromStripe(stripeId);
        }
        super.deleteItem(position);
    }

    private void deleteCardFromStripe(String stripeCardId) {
        // The request carries the app id, the current user's ID and the live-mode payment setting,
        // all read from application-wide state.
        final long mAppId = SnappiiApplication.getInstance().getAppModule().getAppId();
        final int memberId = SnappiiApplication.getInstance().getUserInfo().getID();
        final boolean useLiveMode = SnappiiApplication.getConfig().getPaymentSettings().isLiveMode();

        DeleteSavedCardCommand command = new DeleteSavedCardCommand.DeleteSavedCardRequestBuilder(String.valueOf(mAppId), String.valueOf(memberId))
                .setStripeCardId(stripeCardId)
                .setUseLiveMode(useLiveMode)
                .buildCommand();
        try {
            // The remote result is not awaited. Success is ignored, and failures are only logged
            // at debug level, whether they arrive asynchronously or as an IOException thrown while
            // sending, so the local delete never depends on them.
            getRequestor().deleteSavedCard(command, new AsyncHandler<String>() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(Exception e) {
                    Timber.d(e, "on deleteCardFromStripe");
                }
            });
        } catch (IOException e) {
            Timber.d(e, "on deleteCardFromStripe");
        }
    }
}
