/*
 * Builds the customLogin command. Its Builder gathers the login, password, app, consumer,
 * operation and device values, and buildCommand puts them into the command's parameters along with
 * the endpoint given to the Builder. Gson reads the answer into a UserLoginResponse.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserLoginResponse;

import java.util.Map;

/**
 * Signs a user in through a consumer of the app (another system the app's owner connected), by
 * the consumer's operation.
 */
public class CustomUserLoginCommand extends BaseApiRequest<UserLoginResponse> {

    @Override
    public Class<UserLoginResponse> getResponseType() {
        return UserLoginResponse.class;
    }

    @Override
    public String getCommand() {
        return "customLogin";
    }

    public static class Builder extends RequestBuilder<CustomUserLoginCommand> {
        private final String apiEndpoint;
        private String login;
        private String password;
        /**
         * appState is not put in the params below; the base builder gets it through getAppState.
         */
        private String appState;
        private String appDbId;
        private String consumerId;
        private String operation;
        private String deviceId;

        /**
         * The endpoint is fixed for the builder and set on every command it builds.
         */
        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setLogin(String login) {
            this.login = login;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setAppState(String appState) {
            this.appState = appState;
            return this;
        }

        public Builder setAppDbId(String appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        public Builder setConsumerId(String consumerId) {
            this.consumerId = consumerId;
            return this;
        }

        public Builder setOperation(String operation) {
            this.operation = operation;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @Override
        public CustomUserLoginCommand buildCommand() {
            // The base builder's build runs first; the endpoint and params are then set on the
            // command it returns.
            CustomUserLoginCommand command = super.build();
            command.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = command.getParams();
            // Fields left unset are null, and execute leaves null params out of the form, so they
            // are not posted.
            params.put("login", login);
            params.put("password", password);
            params.put("appDbId", appDbId);
            params.put("consumerId", consumerId);
            params.put("operation", operation);
            // put replaces any value already under the same key; the map keeps this order, so the
            // form fields follow it after cmd.
            params.put("deviceId", deviceId);
            return command;
        }

        @Override
        protected CustomUserLoginCommand createNewCommand() {
            return new CustomUserLoginCommand();
        }

        @Override
        protected String getAppState() {
            return appState;
        }
    }
}
