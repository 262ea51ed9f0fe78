/*
 * Builds the logout request and reads the reply as a UserLogoutResponse. The builder takes the
 * endpoint in its constructor and collects user ID, app ID, device ID and a platform number.
 * buildCommand gets a command from the base build, sets the endpoint and passes all four values
 * through addNotNullParam.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserLogoutResponse;

import java.util.Map;

public class UserLogoutCommand extends BaseApiRequest<UserLogoutResponse> {
    @Override
    public Class<UserLogoutResponse> getResponseType() {
        return UserLogoutResponse.class;
    }

    @Override
    public String getCommand() {
        return "logout";
    }

    public static class Builder extends RequestBuilder<UserLogoutCommand> {

        /**
         * Held as a String here, while the remove and update builders take an int user ID.
         */
        private String userId;
        private String appId;
        private String deviceId;
        /**
         * A primitive with no sentinel, so an unset platform is sent as 0.
         */
        private int platform;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setUserId(String userId) {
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

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public UserLogoutCommand buildCommand() {
            UserLogoutCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = result.getParams();
            addNotNullParam("userId", userId, params);
            addNotNullParam("appId", appId, params);
            addNotNullParam("deviceId", deviceId, params);
            // The int is autoboxed here, so this argument is never null.
            addNotNullParam("platform", platform, params);
            return result;
        }

        @Override
        protected UserLogoutCommand createNewCommand() {
            return new UserLogoutCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
