/*
 * Builds the markDealAsRead API request, whose reply is read as a SuccessResponse. The nested
 * Builder collects app, deal and device IDs and a user ID through chained setters. buildCommand
 * then gets a command from the base builder's build, sets the endpoint passed to the constructor,
 * and copies the collected values into that command's parameter map.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.SuccessResponse;

import java.util.Map;

public class MarkDealAsReadCommand extends BaseApiRequest<SuccessResponse> {
    @Override
    public Class<SuccessResponse> getResponseType() {
        return SuccessResponse.class;
    }

    @Override
    public String getCommand() {
        return "markDealAsRead";
    }

    public static class Builder extends RequestBuilder<MarkDealAsReadCommand> {

        private String appId;
        private String dealId;
        private String deviceId;
        /**
         * -1 is the default, so a builder whose setUserId is never called still sends userId as
         * -1.
         */
        private int userId = -1;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setDealId(String dealId) {
            this.dealId = dealId;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * The string IDs go through addNotNullParam, while userId is put into the map
         * unconditionally.
         */
        public MarkDealAsReadCommand buildCommand() {
            MarkDealAsReadCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = result.getParams();
            addNotNullParam("appId", appId, params);
            addNotNullParam("dealId", dealId, params);
            addNotNullParam("deviceId", deviceId, params);
            // Always present in the parameters, even when it still holds the -1 default.
            params.put("userId", userId);
            return result;
        }

        @Override
        protected MarkDealAsReadCommand createNewCommand() {
            return new MarkDealAsReadCommand();
        }

        /**
         * Returns null, so this request carries no app state, unlike the login, add-user and
         * submit-form builders.
         */
        @Override
        protected String getAppState() {
            return null;
        }
    }
}
