// Stand-in for the Google Play billing library (com.android.billingclient, not served here): the purchase history query's settings (this service keeps no history, so the product type is not kept).
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams();
        }
    }
}
