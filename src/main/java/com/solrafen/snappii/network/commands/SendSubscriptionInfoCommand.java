/*
 * Builds the sendSubscriptionInfo request, whose reply is read as a SubscriptionInfoResponse. The
 * nested builder takes the endpoint in its constructor and gathers the app, user, store purchase
 * and product identifiers, a product type and device details through chained setters. buildCommand
 * gets a command from the base build, sets the endpoint and fills the parameter map. The product
 * type is checked against -1 before it is written.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.SubscriptionInfoResponse;

import java.util.Map;

public class SendSubscriptionInfoCommand extends BaseApiRequest<SubscriptionInfoResponse> {
    @Override
    public Class<SubscriptionInfoResponse> getResponseType() {
        return SubscriptionInfoResponse.class;
    }

    @Override
    public String getCommand() {
        return "sendSubscriptionInfo";
    }

    /**
     * A builder for constructing a sendSubscriptionInfo request, which is used to tell the server
     * what it needs to know about a subscription.
     */
    public static class SendSubscriptionInfoRequestBuilder extends RequestBuilder<SendSubscriptionInfoCommand> {

        private String appDbId;
        private String userId;
        private String storePurchaseId;
        private String snappiiProductId;
        /**
         * -1 marks a product type that was never set; buildCommand checks for this value before
         * adding the parameter.
         */
        private int productType = -1;
        /**
         * No sentinel here: an unset deviceType is sent as 0.
         */
        private int deviceType;
        private String deviceId;
        private String apiEndpoint;

        public SendSubscriptionInfoRequestBuilder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public SendSubscriptionInfoRequestBuilder setAppDbId(String appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setStorePurchaseId(String storePurchaseId) {
            this.storePurchaseId = storePurchaseId;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setSnappiiProductId(String snappiiProductId) {
            this.snappiiProductId = snappiiProductId;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setProductType(int productType) {
            this.productType = productType;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * String fields go through addNotNullParam, while deviceType and productType are put
         * directly as ints.
         */
        public SendSubscriptionInfoCommand buildCommand() {
            SendSubscriptionInfoCommand subscriptionInfoCommand = super.build();
            subscriptionInfoCommand.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = subscriptionInfoCommand.getParams();

            addNotNullParam("appDbId", appDbId, params);
            addNotNullParam("userId", userId, params);
            // Put directly, so it is always present, even as 0 when setDeviceType was never
            // called.
            params.put("deviceType", deviceType);
            addNotNullParam("deviceId", deviceId, params);
            addNotNullParam("storePurchaseId", storePurchaseId, params);
            addNotNullParam("snappiiProductId", snappiiProductId, params);
            // Passes productType != -1 to checkArgument before the value is stored. For example, a
            // builder that never called setProductType still holds -1 at this point.
            checkArgument(productType != -1, "productType");
            params.put("productType", productType);

            return subscriptionInfoCommand;
        }

        @Override
        protected SendSubscriptionInfoCommand createNewCommand() {
            return new SendSubscriptionInfoCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
