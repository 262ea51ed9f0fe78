/*
 * Builds the "getTaxAndShipping" request, whose answer is plain text. The builder collects the app
 * id, an amount and the destination names, and its build() puts them in the command's parameters.
 */
package com.solrafen.snappii.network.commands;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Asks the server for the tax and shipping of an amount sent to a country and state.
 */
public class GetTaxAndShippingCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "getTaxAndShipping";
    }

    public static class GetTaxAndShippingRequestBuilder extends RequestBuilder<GetTaxAndShippingCommand> {
        private final String appDbId;
        private BigDecimal amount;
        private String countryName;
        private String stateName;

        public GetTaxAndShippingRequestBuilder(String appDbId) {
            this.appDbId = appDbId;
        }

        public GetTaxAndShippingRequestBuilder setAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public GetTaxAndShippingRequestBuilder setCountryName(String countryName) {
            this.countryName = countryName;
            return this;
        }

        public GetTaxAndShippingRequestBuilder setStateName(String stateName) {
            this.stateName = stateName;
            return this;
        }

        /**
         * This builder overrides build() itself rather than buildCommand(). The inherited
         * buildCommand() just calls build(), so both calls give the full parameters.
         */
        @Override
        public GetTaxAndShippingCommand build() {
            GetTaxAndShippingCommand command = super.build();
            Map<String, Object> params = command.getParams();
            params.put("appDbId", appDbId);
            // Unset values are left out. The names go under the shorter keys "country" and
            // "state", so setCountryName("France") becomes country=France.
            addNotNullParam("amount", amount, params);
            addNotNullParam("country", countryName, params);
            addNotNullParam("state", stateName, params);
            return command;
        }

        @Override
        protected GetTaxAndShippingCommand createNewCommand() {
            return new GetTaxAndShippingCommand();
        }

        @Override
        protected String getAppState() {
            // Null means RequestBuilder.build() adds no appState parameter.
            return null;
        }
    }
}
