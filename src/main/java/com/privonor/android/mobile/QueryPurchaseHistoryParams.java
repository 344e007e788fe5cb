/*
 * Holds the product type for a purchase-history query. Callers get a Builder from newBuilder, set
 * the type, and call build, which copies the type into an immutable instance.
 */
package com.privonor.android.mobile;

/** Parameters of {@link BillingClient#queryPurchaseHistoryAsync}. */
public final class QueryPurchaseHistoryParams {
    private final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {}

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Build does no check, so an unset type stays null; each call returns a new instance with
         * the builder's current value.
         */
        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
