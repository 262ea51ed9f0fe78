/*
 * Builds the removeUser request for a single numeric user ID and reads the reply as a
 * UserRemoveResponse. buildCommand gets a command from the base build, sets the endpoint passed to
 * the constructor and adds userId as the only parameter.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserRemoveResponse;

import java.util.Map;

public class UserRemoveCommand extends BaseApiRequest<UserRemoveResponse> {
    @Override
    public Class<UserRemoveResponse> getResponseType() {
        return UserRemoveResponse.class;
    }

    @Override
    public String getCommand() {
        return "removeUser";
    }

    public static class Builder extends RequestBuilder<UserRemoveCommand> {

        /**
         * A primitive with no sentinel, so an unset userId is sent as 0.
         */
        private int userId;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public UserRemoveCommand buildCommand() {
            UserRemoveCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = result.getParams();
            // The int is autoboxed here, so this argument is never null.
            addNotNullParam("userId", userId, params);
            return result;
        }

        @Override
        protected UserRemoveCommand createNewCommand() {
            return new UserRemoveCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
