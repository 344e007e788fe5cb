package com.privonor.android.mobile;

import java.util.List;

public final class QueryProductDetailsParams {
    // Creates a builder for the product details query parameters.
    public static Builder newBuilder() {
        return new Builder();
    }

    private final List<Product> productList;

    // Gets the list of products to query for product details.
    public List<Product> getProductList() {
        return productList;
    }

    // Gets the product type for query.
    public String getProductType() {
        // Type of the first product only; build guarantees the list is non-empty, but other
        // entries may be "play_pass_subs".
        return productList.get(0).getProductType();
    }

    // Invoked by the Builder class.
    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    /**
     * Represents a product which will be queried for details.
     */
    public static final class Product {
        private final String productId;

        private final String productType;


        Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        // Builds the product for querying product details.
        public static Builder newBuilder() {
            return new Builder();
        }

        // Gets the product ID.
        public String getProductId() {
            return productId;
        }

        // Gets the product type.
        public String getProductType() {
            return productType;
        }

        @Override
        public int hashCode() {
            // Concatenates before hashing, so ("ab", "c") and ("a", "bc") hash alike.
            return (productId + productType).hashCode();
        }

        /**
         * Builder for a {@link Product}.
         */
        public static final class Builder {
            private String productId;
            private String productType;

            /**
             * The product ID and the product type are required.
             */
            public Product build() {
                if (productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (productType == null) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                // This builder cannot set a document id, so "first_party" always fails here.
                if (productType.equals("first_party")) {
                    throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
                }
                return new Product(productId, productType);
            }

            // Sets the product ID. This is a mandatory field.
            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            // Sets the product type.
            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            private Builder() {}
        }
    }

    /**
     * Builder to create QueryProductDetailsParams.
     */
    public static final class Builder {
        private List<Product> productList;

        /**
         * Returns the {@link QueryProductDetailsParams} built.
         */
        public QueryProductDetailsParams build() {
            // A null list and an empty list are rejected alike, so getProductType can always read
            // index 0.
            if (productList == null || productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            String productType = productList.get(0).getProductType();
            // "play_pass_subs" entries skip the check, and the rest must match the first product's
            // type. [inapp, play_pass_subs] passes, while [play_pass_subs, inapp] and [inapp,
            // subs] throw.
            boolean productTypeNotSame = productList.stream()
                    .anyMatch(product -> !product.getProductType().equals("play_pass_subs")
                            && !product.getProductType().equals(productType));
            if (productTypeNotSame) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            return new QueryProductDetailsParams(productList);
        }

        /**
         * Sets the list of products for querying product details.
         */
        public Builder setProductList(List<Product> productList) {
            // Kept without a copy, so later changes to the caller's list show up in the built
            // params.
            this.productList = productList;
            return this;
        }

        private Builder() {}
    }
}
