/*
 * Builds the "getAppConfig" request, whose answer is plain text. The abstract builder keeps the
 * app id and the optional device details. A concrete subclass must supply getThis() so that
 * chained setters return the subclass type.
 */
package com.solrafen.snappii.network.commands;

/**
 * Asks the server for the app's config; the answer is the config's JSON text.
 */
public class GetAppConfigCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "getAppConfig";
    }

    public abstract static class Builder<B extends Builder<B>> extends RequestBuilder<GetAppConfigCommand> {
        private final long appId;
        private String deviceId;
        /**
         * Boxed so that an unset device type stays null and is left out of the parameters, while 0
         * is still sent.
         */
        private Integer deviceType;

        public Builder(long appId) {
            this.appId = appId;
        }

        public B setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return getThis();
        }

        public B setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return getThis();
        }

        public abstract B getThis();

        @Override
        public GetAppConfigCommand buildCommand() {
            GetAppConfigCommand command = super.build();
            // The app id always goes in, under "appDbId"; the device values are added only when
            // they were set.
            command.getParams().put("appDbId", appId);
            addNotNullParam("deviceId", deviceId, command.getParams());
            addNotNullParam("deviceType", deviceType, command.getParams());
            return command;
        }

        @Override
        protected GetAppConfigCommand createNewCommand() {
            return new GetAppConfigCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
