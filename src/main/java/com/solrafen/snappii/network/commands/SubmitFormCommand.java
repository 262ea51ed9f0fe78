/*
 * Builds the submitForm request that sends one form's data and reads the reply as a
 * SubmitFormResponse. The builder takes the endpoint in its constructor and collects app, form,
 * user, request and device identifiers, the report type, the data string, flags, app version and
 * app state. buildCommand gets a command from the base build and sets the endpoint. It checks
 * appState and userReportType, then fills the parameter map, adding the code version and the
 * device's current UTC offset. getAppState hands the stored app state back to the base builder.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.responses.SubmitFormResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SubmitFormCommand extends BaseApiRequest<SubmitFormResponse> {

    /**
     * Private, so instances come only from this file, through the nested Builder's
     * createNewCommand.
     */
    private SubmitFormCommand() {
    }

    @Override
    public Class<SubmitFormResponse> getResponseType() {
        return SubmitFormResponse.class;
    }

    @Override
    public String getCommand() {
        return "submitForm";
    }

    public static class Builder extends RequestBuilder<SubmitFormCommand> {

        private Integer appDbId;
        private String appId;
        private String formId;
        /**
         * -1 is the default, so a builder without setUserId sends userId as -1.
         */
        private int userId = -1;
        private FormSubmitTaskRecord.UserChosenReportType userReportType;
        private String data;
        private boolean isSubscriber;
        private long appVersion;
        private String appState;
        /**
         * The flag is written as "forcealo" only when it is true; otherwise the key is left out.
         */
        private boolean forceListOperation = false;
        private boolean isProduction;
        private String requestId;
        private String deviceId;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setAppDbId(Integer appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setFormId(String formId) {
            this.formId = formId;
            return this;
        }

        public Builder setUserReportType(FormSubmitTaskRecord.UserChosenReportType reportType) {
            this.userReportType = reportType;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setSubscriber(boolean subscriber) {
            isSubscriber = subscriber;
            return this;
        }

        public Builder setAppVersion(long appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAppState(String appState) {
            this.appState = appState;
            return this;
        }

        public Builder setForceListOperation(boolean forceListOperation) {
            this.forceListOperation = forceListOperation;
            return this;
        }

        public Builder setProduction(boolean production) {
            isProduction = production;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SubmitFormCommand buildCommand() {
            SubmitFormCommand result = super.build();
            result.setApiEndpoint(apiEndpoint);
            // appState is checked before any parameter is written. It is not added to the map
            // here; it leaves the builder only through getAppState.
            checkNotNull("appState", appState);
            Map<String, Object> params = result.getParams();
            addNotNullParam("appDbId", appDbId, params);
            addNotNullParam("appId", appId, params);
            addNotNullParam("formId", formId, params);
            params.put("userId", userId);
            params.put("codeVersion", NewSnappiiRequestor.CODE_VERSION);
            // This check must come before the ordinal call on the next line, which would throw a
            // NullPointerException on a null reference.
            checkNotNull("userReportType", userReportType);
            // Sends the enum's position in its declaration, not its name, so reordering or
            // inserting constants in UserChosenReportType changes the number sent.
            params.put("userReportType", userReportType.ordinal());
            addNotNullParam("data", data, params);
            params.put("isSubscriber", isSubscriber);
            params.put("appVersion", appVersion);
            addNotNullParam("requestId", requestId, params);
            addNotNullParam("deviceId", deviceId, params);
            // Both flags add a key only when true, so a false value is signalled by a missing key,
            // not by false.
            if (forceListOperation) {
                params.put("forcealo", true);
            }
            if (isProduction) {
                params.put("production", true);
            }

            // Formats only the offset of the default time zone for the current instant, so the
            // value reflects daylight saving at build time. For example, a device two hours ahead
            // of UTC yields an offset string for +2 hours.
            SimpleDateFormat sdf = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            params.put("timeOffset", sdf.format(new Date()));
            return result;
        }

        @Override
        protected SubmitFormCommand createNewCommand() {
            return new SubmitFormCommand();
        }

        @Override
        protected String getAppState() {
            return appState;
        }
    }
}
