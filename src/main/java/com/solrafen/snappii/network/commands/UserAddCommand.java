/*
 * Builds the addUser request that registers a user and reads the reply as a UserLoginResponse. The
 * builder takes the endpoint in its constructor and collects app and device IDs, credentials,
 * optional profile fields, an optional Location and the app state. buildCommand gets a command
 * from the base build and sets the endpoint. It sends the four required values through
 * addNotNullParam and the profile fields through addNullableParam, and adds coordinates only when
 * a location was given. getAppState returns the stored app state.
 */
package com.solrafen.snappii.network.commands;

import android.location.Location;

import com.solrafen.snappii.network.responses.UserLoginResponse;

import java.util.Map;

public class UserAddCommand extends BaseApiRequest<UserLoginResponse> {
    @Override
    public Class<UserLoginResponse> getResponseType() {
        return UserLoginResponse.class;
    }

    @Override
    public String getCommand() {
        return "addUser";
    }

    public static class Builder extends RequestBuilder<UserAddCommand> {

        private String appId;
        private String deviceId;
        private String email;
        private String password;
        private String companyId;
        private String company;
        private String companySize;
        private String userName;
        private String phoneNumber;
        private String jobTitle;
        private String memberId;
        private String custom;
        /**
         * Optional: when it is null, buildCommand sends no latitude or longitude keys at all.
         */
        private Location location;
        /**
         * Stored and returned by getAppState. buildCommand does not check it or put it into the
         * parameter map.
         */
        private String appState;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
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


        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        public Builder setCompany(String company) {
            this.company = company;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setCompanySize(String companySize) {
            this.companySize = companySize;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder setMemberId(String memberId) {
            this.memberId = memberId;
            return this;
        }

        public Builder setCustom(String custom) {
            this.custom = custom;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public UserAddCommand buildCommand() {
            UserAddCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            // The required values are appId, deviceId, email and password; every later field goes
            // through addNullableParam or the location branch.
            Map<String, Object> params = result.getParams();
            addNotNullParam("appId", appId, params);
            addNotNullParam("deviceId", deviceId, params);
            addNotNullParam("email", email, params);
            addNotNullParam("password", password, params);
            if (location != null) {
                // Coordinates are sent as decimal strings, not numbers. For example, a latitude of
                // 51.5 becomes "51.5" through Double.toString.
                String latitude = Double.toString(location.getLatitude());
                String longitude = Double.toString(location.getLongitude());
                params.put("latitude", latitude);
                params.put("longitude", longitude);
            }
            addNullableParam("companyId", companyId, params);
            addNullableParam("company", company, params);
            // The userName field is sent under the key "name".
            addNullableParam("name", userName, params);
            addNullableParam("companySize", companySize, params);
            addNullableParam("phoneNumber", phoneNumber, params);
            addNullableParam("jobTitle", jobTitle, params);
            addNullableParam("memberId", memberId, params);
            addNullableParam("custom", custom, params);
            return result;
        }

        @Override
        protected UserAddCommand createNewCommand() {
            return new UserAddCommand();
        }

        @Override
        protected String getAppState() {
            return appState;
        }
    }
}
