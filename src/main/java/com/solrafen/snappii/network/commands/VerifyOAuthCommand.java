/*
 * Builds the "verifyOAuth" API request, whose reply is read as VerifyOAuthResponse. The nested
 * Builder takes a command from the parent builder's build(), with createNewCommand supplying the
 * concrete instance. It then sets the endpoint given to its constructor and writes the data
 * source, user and device values into the command's parameter map.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.VerifyOAuthResponse;

import java.util.Map;

public class VerifyOAuthCommand extends BaseApiRequest<VerifyOAuthResponse> {
    @Override
    public Class<VerifyOAuthResponse> getResponseType() {
        return VerifyOAuthResponse.class;
    }

    @Override
    public String getCommand() {
        return "verifyOAuth";
    }

    public static class Builder extends RequestBuilder<VerifyOAuthCommand> {

        private String apiEndpoint;
        private Integer dataSourceId;
        /**
         * Defaults to -1 and, unlike the other two values, is always written to the parameters, so
         * a builder that never calls setUserId sends -1.
         */
        private int userId = -1;
        private String deviceId;


        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }


        public Builder setDataSourceId(Integer dataSourceId) {
            this.dataSourceId = dataSourceId;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public VerifyOAuthCommand build() {
            VerifyOAuthCommand command = super.build();
            command.setApiEndpoint(apiEndpoint);

            Map<String, Object> params = command.getParams();

            // dataSourceId and deviceId go through addNotNullParam, while userId is put directly
            // on the next line, so the user id key is present in every built command.
            addNotNullParam("dataSourceId", dataSourceId, params);
            params.put("userId", userId);
            addNotNullParam("deviceId", deviceId, params);

            return command;
        }

        @Override
        protected VerifyOAuthCommand createNewCommand() {
            return new VerifyOAuthCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }

}
