package com.privonor.android.mobile;

/**
 * Represents the parameters for querying purchases.
 */
public class QueryPurchasesParams {

    // Creates a {@link QueryPurchasesParams.Builder} instance.
    public static Builder newBuilder() {
        return new Builder();
    }

    private final String productType;

    /**
     * @return The product type that will be queried for.
     */
    public String getProductType() {
        return productType;
    }

    // Invoked by the Builder class.
    private QueryPurchasesParams(String productType) {
        // Set only through Builder.build, which rejects a null type.
        this.productType = productType;
    }

    /**
     * Builder for a {@link QueryPurchasesParams}.
     */
    public static final class Builder {
        private String productType;

        /**
         * Returns the {@link QueryPurchasesParams} built.
         */
        public QueryPurchasesParams build() {
            // Only null is rejected; an empty string passes.
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set!");
            }

            return new QueryPurchasesParams(productType);
        }

        /**
         * Sets the product type that will be queried for.
         */
        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }
    }
}
