package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Optional;

/**
 * A set of parameters to initiate a billing flow using a payment token. Use the {@link Builder} class to
 * construct an instance of {@link BillingFlowTokenParams}.
 */
public final class BillingFlowTokenParams {

  /**
   * Reachable only through Builder.build(), so the token is already trimmed and has been accepted
   * by NonEmptyString.of.
   */
  private BillingFlowTokenParams(NonEmptyString paymentTokenNe, @Nullable String developerPayload, @Nullable Boolean invokePurchasesUpdatedIfOrderIdMissingOverride, @Nullable BillingFlowCanceller canceller) {
    this.paymentTokenNe = paymentTokenNe;
    this.developerPayload = developerPayload;
    this.invokePurchasesUpdatedIfOrderIdMissingOverride = invokePurchasesUpdatedIfOrderIdMissingOverride;
    this.canceller = canceller;
  }

  /** Returns the builder for constructing a {@link BillingFlowTokenParams} instance. */
  public static Builder newBuilder() {
    return new Builder();
  }

  private final NonEmptyString paymentTokenNe;
  private final @Nullable String developerPayload;
  private final @Nullable Boolean invokePurchasesUpdatedIfOrderIdMissingOverride;
  private final @Nullable BillingFlowCanceller canceller;

  public @Nullable BillingFlowCanceller getCanceller() { return canceller; }

  public @Nullable String getDeveloperPayload() { return developerPayload; }
  public @Nullable Boolean getInvokePurchasesUpdatedIfOrderIdMissingOverride() { return invokePurchasesUpdatedIfOrderIdMissingOverride; }
  /**
   * Always returns the trimmed token, never null.
   */
  public @NonNull String getPaymentToken() { return paymentTokenNe.getString(); }

  /**
   * Helper class to construct {@link BillingFlowTokenParams} instances.
   */
  public static final class Builder {
    private String paymentToken;
    private @Nullable String developerPayload;
    private @Nullable Boolean invokePurchasesUpdatedIfOrderIdMissingOverride;
    private @Nullable BillingFlowCanceller canceller;

    private Builder() {}

    /**
     * The payment token to use for the purchase flow.
     */
    @NonNull
    public Builder setPaymentToken(@NonNull String paymentToken) {
      this.paymentToken = paymentToken;
      return this;
    }

    /**
     * @param developerPayload Developer specified payload.
     *
     * @return Builder
     */
    @NonNull
    public Builder setDeveloperPayload(@Nullable String developerPayload) {
      this.developerPayload = developerPayload;
      return this;
    }

    /**
     * @param invokePurchasesUpdatedIfOrderIdMissingOverride whether to invoke the purchases-updated
     *     callback when the order id is missing.
     *
     * @return Builder
     */
    @NonNull
    public Builder setInvokePurchasesUpdatedIfOrderIdMissingOverride(@Nullable Boolean invokePurchasesUpdatedIfOrderIdMissingOverride) {
      this.invokePurchasesUpdatedIfOrderIdMissingOverride = invokePurchasesUpdatedIfOrderIdMissingOverride;
      return this;
    }

    /**
     * The {@code canceller} argument provides a means by which the payment UI can be dismissed (and its process cancelled).
     *
     * @param canceller the {@link BillingFlowCanceller} to attach to this flow.
     */
    @NonNull
    public Builder setCanceller(@NonNull BillingFlowCanceller canceller) {
      this.canceller = canceller;
      return this;
    }

    /**
     * @return BillingFlowTokenParams
     * @throws IllegalArgumentException throws if payment token is invalid.
     */
    @NonNull
    public BillingFlowTokenParams build() throws IllegalArgumentException {
      // The token is trimmed before validation, and a token that was never set is passed on as
      // null. For example, " abc " is kept as "abc".
      @NonNull Optional<NonEmptyString> paymentTokenNe = com.privonor.android.mobile.NonEmptyString.of(paymentToken != null ? paymentToken.trim() : null);
      // Building fails unless NonEmptyString.of returned a value.
      if (!paymentTokenNe.isPresent()) {
        throw new IllegalArgumentException("Payment token is required");
      }
      return new BillingFlowTokenParams(
        paymentTokenNe.get(),
        developerPayload,
        invokePurchasesUpdatedIfOrderIdMissingOverride,
        canceller
      );
    }
  }

}
