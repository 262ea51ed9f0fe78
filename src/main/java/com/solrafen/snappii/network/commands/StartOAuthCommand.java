/*
 * Builds the startOAuth request, whose reply is read as a StartOAuthResponse. The builder takes
 * the endpoint in its constructor and collects a user ID, device ID and optional data source and
 * consumer IDs. buildCommand gets a command from the base build, sets the endpoint and fills the
 * parameter map. The two optional IDs go through addNullableParam, and the others go through
 * addNotNullParam.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.StartOAuthResponse;

import java.util.Map;

public class StartOAuthCommand extends BaseApiRequest<StartOAuthResponse> {

    @Override
    public Class<StartOAuthResponse> getResponseType() {
        return StartOAuthResponse.class;
    }

    @Override
    public String getCommand() {
        return "startOAuth";
    }

    public static class Builder extends RequestBuilder<StartOAuthCommand> {

        /**
         * A primitive with no sentinel, so an unset userId is sent as 0.
         */
        private int userId;
        private String deviceId;
        /**
         * Boxed Integer so it can be left null; it is passed to addNullableParam, not
         * addNotNullParam.
         */
        private Integer dataSourceId;
        private Integer consumerId;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDataSourceId(Integer dataSourceId) {
            this.dataSourceId = dataSourceId;
            return this;
        }

        public Builder setConsumerId(Integer consumerId) {
            this.consumerId = consumerId;
            return this;
        }

        public StartOAuthCommand buildCommand() {
            StartOAuthCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = result.getParams();
            addNotNullParam("deviceId", deviceId, params);
            // The int is autoboxed here, so this argument is never null.
            addNotNullParam("userId", userId, params);
            // The key is spelled "datasourceId" with a lowercase s, which differs from the field
            // name; callers and the server use the key as written.
            addNullableParam("datasourceId", dataSourceId, params);
            addNullableParam("consumerId", consumerId, params);
            return result;
        }

        @Override
        protected StartOAuthCommand createNewCommand() {
            return new StartOAuthCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }

}
