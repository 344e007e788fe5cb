/*
 * Builds the parameter object for getBillingConfigAsync; the builder holds no fields, so every
 * build call returns a fresh instance with nothing set.
 */
package com.privonor.android.mobile;

/** Parameters of {@link BillingClient#getBillingConfigAsync}; it takes none. */
public final class GetBillingConfigParams {
    private GetBillingConfigParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {}

        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
