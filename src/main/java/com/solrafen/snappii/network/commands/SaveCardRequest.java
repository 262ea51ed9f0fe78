/*
 * Builds the saveCard request from an app database ID and user ID given to the builder's
 * constructor, a card token and a live-mode flag. buildCommand writes these into the request's
 * parameter map together with the device type and device ID read from Utils at build time.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.utils.Utils;

import java.util.Map;

public class SaveCardRequest extends BaseApiRequest {
    @Override
    public String getCommand() {
        return "saveCard";
    }

    /**
     * Returns null, so this request names no response class.
     */
    @Override
    public Class getResponseType() {
        return null;
    }

    public static class SaveCardRequestBuilder extends RequestBuilder<SaveCardRequest> {

        private String stripeToken;
        /**
         * Defaults to false, so useLiveMode is sent as false unless setUseLiveMode(true) is
         * called.
         */
        private boolean useLiveMode;
        private String appDbId;
        private String userId;

        public SaveCardRequestBuilder(String appDbId, String userId) {
            this.appDbId = appDbId;
            this.userId = userId;
        }

        public SaveCardRequestBuilder setStripeToken(String stripeToken) {
            this.stripeToken = stripeToken;
            return this;
        }

        public SaveCardRequestBuilder setUseLiveMode(boolean useLiveMode) {
            this.useLiveMode = useLiveMode;
            return this;
        }

        /**
         * Every value is put directly rather than through addNotNullParam, so each of the six keys
         * is written on every build.
         */
        public SaveCardRequest buildCommand() {
            SaveCardRequest result = super.build();
            Map<String, Object> params = result.getParams();
            params.put("appDbId", appDbId);
            params.put("userId", userId);
            // Device details come from Utils at the moment of building, not from the builder's
            // fields.
            params.put("deviceType", Utils.getDeviceType());
            params.put("deviceId", Utils.getDeviceId());
            params.put("stripeToken", stripeToken);
            params.put("useLiveMode", useLiveMode);
            return result;
        }

        @Override
        protected SaveCardRequest createNewCommand() {
            return new SaveCardRequest();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
