/*
 * Fluent builder for acknowledgement parameters: newBuilder returns an empty builder,
 * setPurchaseToken stores the token and returns the same builder for chaining, and build creates
 * the parameters object.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        @Nullable
        public String purchaseToken;

        private Builder() {
        }

        @NonNull
        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        @NonNull
        AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
