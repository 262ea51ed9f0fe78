/*
 * Builds the deleteAccount request and reads the reply as a UserDeleteResponse. The builder takes
 * the endpoint in its constructor and collects user ID, user GUID, app ID, device ID and a
 * platform number. buildCommand gets a command from the base build, sets the endpoint and passes
 * all five values through addNotNullParam.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserDeleteResponse;

import java.util.Map;

public class UserDeleteCommand extends BaseApiRequest<UserDeleteResponse> {
    @Override
    public Class<UserDeleteResponse> getResponseType() {
        return UserDeleteResponse.class;
    }

    @Override
    public String getCommand() {
        return "deleteAccount";
    }

    public static class Builder extends RequestBuilder<UserDeleteCommand> {

        private String userId;
        /**
         * Set through setUserGuidId and sent under the key "userGUID".
         */
        private String userGuid;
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

        public Builder setUserGuidId(String userGuidId) {
            this.userGuid = userGuidId;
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

        public UserDeleteCommand buildCommand() {
            UserDeleteCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = result.getParams();
            addNotNullParam("userId", userId, params);
            addNotNullParam("userGUID", userGuid, params);
            addNotNullParam("appId", appId, params);
            addNotNullParam("deviceId", deviceId, params);
            // The int is autoboxed here, so this argument is never null.
            addNotNullParam("platform", platform, params);
            return result;
        }

        @Override
        protected UserDeleteCommand createNewCommand() {
            return new UserDeleteCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
