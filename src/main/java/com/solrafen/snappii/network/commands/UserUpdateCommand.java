/*
 * Builds the updateUser request and reads the reply as a UserLoginResponse. The builder takes the
 * endpoint in its constructor and collects a numeric user ID, new email, new name and old and new
 * passwords through chained setters. buildCommand gets a command from the base build and sets the
 * endpoint. It sends userId, newEmail and newName through addNotNullParam and the remaining fields
 * through addNullableParam.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserLoginResponse;

import java.util.Map;

public class UserUpdateCommand extends BaseApiRequest<UserLoginResponse> {
    @Override
    public Class<UserLoginResponse> getResponseType() {
        return UserLoginResponse.class;
    }

    @Override
    public String getCommand() {
        return "updateUser";
    }

    public static class Builder extends RequestBuilder<UserUpdateCommand> {

        /**
         * A primitive with no sentinel, so an unset userId is sent as 0.
         */
        private int userId;
        private String oldPassword;
        private String newPassword;
        private String newEmail;
        private String newName;
        private String company;
        private String phone;
        private String companySize;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setNewEmail(String newEmail) {
            this.newEmail = newEmail;
            return this;
        }

        public Builder setNewName(String newName) {
            this.newName = newName;
            return this;
        }

        public Builder setNewPassword(String newPassword) {
            this.newPassword = newPassword;
            return this;
        }

        public Builder setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
            return this;
        }

        /**
         * The parameters sent through addNotNullParam are userId, newEmail and newName. Password
         * changes go through addNullableParam and can be left unset.
         */
        public UserUpdateCommand buildCommand() {
            UserUpdateCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = result.getParams();
            // The int is autoboxed here, so this argument is never null.
            addNotNullParam("userId", userId, params);
            addNotNullParam("newEmail", newEmail, params);
            addNullableParam("phone", phone, params);
            addNullableParam("company", company, params);
            addNullableParam("companySize", companySize, params);
            addNotNullParam("newName", newName, params);
            addNullableParam("newPassword", newPassword, params);
            addNullableParam("oldPassword", oldPassword, params);
            return result;
        }

        @Override
        protected UserUpdateCommand createNewCommand() {
            return new UserUpdateCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
