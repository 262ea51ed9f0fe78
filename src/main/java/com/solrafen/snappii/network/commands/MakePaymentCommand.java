/*
 * Builds the "makePayment" request, whose answer is plain text. The builder takes the app and user
 * ids up front. Chained setters collect the currency, mode, item, description, amounts, shipping
 * address and the card to charge. build() writes them all into the command's parameters, with the
 * card given either as a new card's token or as a saved card's id.
 */
package com.solrafen.snappii.network.commands;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Asks the payment processor to charge a card (a new card's token, or a saved card's id) for a
 * payment; the amounts other than the total are texts with the currency symbol, "" when none.
 */
public class MakePaymentCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "makePayment";
    }

    public static class MakePaymentRequestBuilder extends RequestBuilder<MakePaymentCommand> {
        private final String appDbId;
        private final String userId;
        private String currency;
        /**
         * Stays false unless setUseLiveMode(true) is called, and false is sent as such.
         */
        private boolean useLiveMode;
        private String itemId;
        private String description;
        /**
         * The total is the only amount held as a number; subtotal, tax and shipping are kept and
         * sent as the texts they were given.
         */
        private BigDecimal totalAmount;
        private String subtotal;
        private String tax;
        private String shipping;
        private String shippingAddress;
        private String stripeToken;
        private String stripeCardId;

        public MakePaymentRequestBuilder(String appDbId, String userId) {
            this.appDbId = appDbId;
            this.userId = userId;
        }

        public MakePaymentRequestBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public MakePaymentRequestBuilder setUseLiveMode(boolean useLiveMode) {
            this.useLiveMode = useLiveMode;
            return this;
        }

        public MakePaymentRequestBuilder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public MakePaymentRequestBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public MakePaymentRequestBuilder setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
            return this;
        }

        public MakePaymentRequestBuilder setSubtotal(String subtotal) {
            this.subtotal = subtotal;
            return this;
        }

        public MakePaymentRequestBuilder setTax(String tax) {
            this.tax = tax;
            return this;
        }

        public MakePaymentRequestBuilder setShipping(String shipping) {
            this.shipping = shipping;
            return this;
        }

        public MakePaymentRequestBuilder setShippingAddress(String shippingAddress) {
            this.shippingAddress = shippingAddress;
            return this;
        }

        public MakePaymentRequestBuilder setStripeToken(String stripeToken) {
            this.stripeToken = stripeToken;
            return this;
        }

        public MakePaymentRequestBuilder setStripeCardId(String stripeCardId) {
            this.stripeCardId = stripeCardId;
            return this;
        }

        /**
         * Because build() is overridden here, the inherited buildCommand(), which calls build(),
         * gives the same full command.
         */
        @Override
        public MakePaymentCommand build() {
            MakePaymentCommand command = super.build();
            Map<String, Object> params = command.getParams();
            params.put("appDbId", appDbId);
            params.put("userId", userId);
            // These go in even when null, so every key is present; the card values below are added
            // only when set.
            params.put("currency", currency);
            params.put("useLiveMode", useLiveMode);
            params.put("itemId", itemId);
            params.put("description", description);
            params.put("totalAmount", totalAmount);
            params.put("subtotal", subtotal);
            params.put("tax", tax);
            params.put("shipping", shipping);
            params.put("shippingAddress", shippingAddress);
            // Whichever of the token and the saved card id was set is sent. If both were set, both
            // keys go in; if neither, no card key is present.
            addNotNullParam("stripeToken", stripeToken, params);
            addNotNullParam("stripeCardId", stripeCardId, params);
            return command;
        }

        @Override
        protected MakePaymentCommand createNewCommand() {
            return new MakePaymentCommand();
        }

        @Override
        protected String getAppState() {
            // No appState parameter is added for this command.
            return null;
        }
    }
}
