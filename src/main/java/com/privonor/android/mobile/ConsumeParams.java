/*
 * Carries the purchase token for a consume request; a mutable Builder collects the token and build
 * rejects a missing one.
 */
package com.privonor.android.mobile;

public final class ConsumeParams {
    private final String purchaseToken;

    /**
     * Package-private and unchecked, unlike Builder.build.
     */
    ConsumeParams(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public static final class Builder {
        private String purchaseToken;

        private Builder() { }

        public ConsumeParams build() {
            final var purchaseToken = this.purchaseToken;
            // A null token throws IllegalArgumentException.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token is required to build ConsumeParams");
            } else {
                return new ConsumeParams(purchaseToken);
            }
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }

    public static Builder newBuilder() { return new Builder(); }

    public String getPurchaseToken() { return purchaseToken; }
}
