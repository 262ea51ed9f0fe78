/*
 * Builds the request that removes a saved card. The builder holds the app, member and card ids and
 * the mode. buildCommand() copies them into the parameter map of a "deleteSavedCard" command,
 * whose answer is read as plain text.
 */
package com.solrafen.snappii.network.commands;

import java.util.Map;

/**
 * Asks the payment processor to forget a card the user saved.
 */
public class DeleteSavedCardCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "deleteSavedCard";
    }

    public static class DeleteSavedCardRequestBuilder extends RequestBuilder<DeleteSavedCardCommand> {
        private final String appDbId;
        private final String memberId;
        private String stripeCardId;
        private boolean useLiveMode;

        public DeleteSavedCardRequestBuilder(String appDbId, String memberId) {
            this.appDbId = appDbId;
            this.memberId = memberId;
        }

        public DeleteSavedCardRequestBuilder setStripeCardId(String stripeCardId) {
            this.stripeCardId = stripeCardId;
            return this;
        }

        public DeleteSavedCardRequestBuilder setUseLiveMode(boolean useLiveMode) {
            this.useLiveMode = useLiveMode;
            return this;
        }

        @Override
        public DeleteSavedCardCommand buildCommand() {
            // super.build() makes only the bare command, and adds no appState because
            // getAppState() gives null. These parameters exist only on this path, so calling
            // build() directly gives a command without them.
            DeleteSavedCardCommand command = super.build();
            Map<String, Object> params = command.getParams();
            params.put("appDbId", appDbId);
            // The member id is sent under the key "userId". All four values go in even when unset,
            // so an unset card id is null and an unset mode is false.
            params.put("userId", memberId);
            params.put("stripeCardId", stripeCardId);
            params.put("useLiveMode", useLiveMode);
            return command;
        }

        @Override
        protected DeleteSavedCardCommand createNewCommand() {
            return new DeleteSavedCardCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
