package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A container of parameters for validation a purchase operation.
 */
public final class ValidateParams {

  /** Token of purchase information. */
  private final String purchaseToken;

  /**
   * No check here. The public Builder is the path that rejects a null token.
   */
  ValidateParams(final String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  /**
   * Creates a new validation parameters builder.
   *
   * @return new validation parameters builder
   */
  public static @NonNull Builder newBuilder() {
    return new Builder();
  }

  /**
   * Gets purchase token.
   *
   * @return the purchase token that the user is trying to be verified.
   */
  public @NonNull String getPurchaseToken() {
    return purchaseToken;
  }

  /**
   * A validation parameters builder.
   */
  public static final class Builder {

    private String purchaseToken;

    /**
     * Builds validation parameters container.
     *
     * @return new validation parameters container
     * @throws IllegalArgumentException if purchase token is not set.
     */
    public @NonNull ValidateParams build() {
      // Only null is rejected; an empty string builds successfully.
      if (purchaseToken == null) {
        throw new IllegalArgumentException(
          "Purchase token is required to build ValidateParams"
        );
      }
      return new ValidateParams(purchaseToken);
    }

    /**
     * Sets the purchase token that the user is trying to be verified.
     *
     * @param purchaseToken the purchase token that the user is trying to be verified.
     * @return this builder itself
     */
    public @NonNull Builder setPurchaseToken(final @Nullable String purchaseToken) {
      // Accepts null, which clears an earlier value and makes build() throw.
      this.purchaseToken = purchaseToken;
      return this;
    }

    private Builder() { }
  }
}
