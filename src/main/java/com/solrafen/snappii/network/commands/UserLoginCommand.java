/*
 * Builds the login request and reads the reply as a UserLoginResponse. The builder takes the
 * endpoint in its constructor and collects app ID, device ID, email, password and app state.
 * buildCommand gets a command from the base build and sets the endpoint. It checks that appState
 * is not null, then puts the four credential and ID values straight into the parameter map. The
 * app state reaches the base builder only through getAppState.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserLoginResponse;

import java.util.Map;

public class UserLoginCommand extends BaseApiRequest<UserLoginResponse> {
    @Override
    public Class<UserLoginResponse> getResponseType() {
        return UserLoginResponse.class;
    }

    @Override
    public String getCommand() {
        return "login";
    }

    public static class Builder extends RequestBuilder<UserLoginCommand> {

        private String appId;
        private String deviceId;
        private String email;
        private String password;
        private String appState;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAppState(String appState) {
            this.appState = appState;
            return this;
        }

        public UserLoginCommand buildCommand() {
            UserLoginCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = result.getParams();
            // The appState check runs after the endpoint is set but before any parameter is
            // written.
            checkNotNull("appState", appState);
            // These values are put directly, not through addNotNullParam, so each key is written
            // even when its value was never set.
            params.put("email", email);
            params.put("password", password);
            params.put("appId", appId);
            params.put("deviceId", deviceId);
            return result;
        }

        @Override
        protected UserLoginCommand createNewCommand() {
            return new UserLoginCommand();
        }

        @Override
        protected String getAppState() {
            return appState;
        }
    }

}
