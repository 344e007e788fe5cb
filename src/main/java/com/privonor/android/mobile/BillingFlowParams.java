package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A set of parameters to initiate a billing flow. Use the {@link Builder} class to
 * construct an instance of {@link BillingFlowParams}. See also
 * {@link SubscriptionUpdateParams} for upgrade/downgrade.
 */
public final class BillingFlowParams {

  /**
   * Package-private so that instances come from Builder.build(), which checks the product list;
   * calling this directly skips those checks.
   */
  BillingFlowParams(boolean isOfferPersonalized, @Nullable String obfuscatedAccountId,
      @Nullable String obfuscatedProfileId,
      List<ProductDetailsParams> productDetailsParamsList,
      @Nullable SubscriptionUpdateParams subscriptionUpdateParams,
      @Nullable String developerPayload, @Nullable String externalTransactionId,
      @Nullable String externalTransactionToken,
      @Nullable String trackingId,
      @Nullable Integer paymentMethodId,
      @Nullable BillingFlowCanceller canceller) {
    this.isOfferPersonalized = isOfferPersonalized;
    this.obfuscatedAccountId = obfuscatedAccountId;
    this.obfuscatedProfileId = obfuscatedProfileId;
    this.productDetailsParamsList = productDetailsParamsList;
    this.subscriptionUpdateParams = subscriptionUpdateParams;
    this.developerPayload = developerPayload;
    this.externalTransactionId = externalTransactionId;
    this.externalTransactionToken = externalTransactionToken;
    this.trackingId = trackingId;
    this.paymentMethodId = paymentMethodId;
    this.canceller = canceller;
  }

  /** Returns the builder for constructing a {@link BillingFlowParams} instance. */
  public static Builder newBuilder() {
    return new Builder();
  }

  final boolean isOfferPersonalized;
  final @Nullable String obfuscatedAccountId;
  final @Nullable String obfuscatedProfileId;
  /**
   * Holds the builder's own copy of the list, which always has at least one element.
   */
  final List<ProductDetailsParams> productDetailsParamsList;
  final @Nullable SubscriptionUpdateParams subscriptionUpdateParams;
  final @Nullable String developerPayload;
  final @Nullable String externalTransactionId;
  final @Nullable String externalTransactionToken;
  final @Nullable String trackingId;
  final @Nullable Integer paymentMethodId;
  final @Nullable BillingFlowCanceller canceller;

  /**
   * Package-private; there is no public getter for the canceller on this class.
   */
  BillingFlowCanceller getCanceller() { return canceller; }

  /** Helper class to construct a {@code BillingFlowParams} instance. */
  public static final class Builder {

    private boolean isOfferPersonalized = false;
    private @Nullable String obfuscatedAccountId = null;
    private @Nullable String obfuscatedProfileId = null;
    private @Nullable SubscriptionUpdateParams.Builder subscriptionUpdateParamsBuilder;
    private @Nullable String developerPayload = null;
    private @Nullable String externalTransactionId = null;
    private @Nullable String externalTransactionToken = null;
    private @Nullable String trackingId = null;
    private @Nullable Integer paymentMethodId = null;
    private @Nullable BillingFlowCanceller canceller;
    private Optional<List<ProductDetailsParams>> maybeProductDetailsParamsList = Optional.empty();

    /** Returns the {@code BillingFlowParams} instance. */
    public BillingFlowParams build() {
      // An empty Optional means the product list was never set or was set to an empty list, and
      // both end in the orElseThrow below.
      return maybeProductDetailsParamsList.map(
          productDetailsParamsList -> {
                // get(0) cannot fail on index because the setter stores only non-empty lists. A
                // null first element gives an empty Optional and is rejected here.
                Optional<ProductDetails> zerothProductDetails =
                    Optional.ofNullable(productDetailsParamsList.get(0))
                        .map(ProductDetailsParams::getProductDetails);
                if (!zerothProductDetails.isPresent()) {
                  throw new IllegalArgumentException("ProductDetailsParams cannot be null");
                }
                final ProductDetails zerothProductDetailsVal = zerothProductDetails.get();

                // Every further product must match the first one's type and package
                String productType = zerothProductDetailsVal.getProductType();
                String packageDisplayName = zerothProductDetailsVal.getPackageDisplayName();
                // Each later entry is compared against the first one. findFirst reports only the
                // first mismatch, so a list with several bad entries shows one error at a time.
                Optional<Error> maybeProductDetailsParamsError =
                    productDetailsParamsList.stream()
                        .skip(1)
                        .map(
                            productDetailsParams -> {
                              if (productDetailsParams == null) {
                                return Error.of("ProductDetailsParams cannot be null");
                              }
                              // Never null for an entry made by
                              // ProductDetailsParams.Builder.build(), which refuses a missing
                              // ProductDetails.
                              ProductDetails currentProductDetails = productDetailsParams.getProductDetails();

                              // A "play_pass_subs" product is accepted next to any first product
                              // type. The check runs one way only, so a "play_pass_subs" product
                              // in first place still requires every later entry to be
                              // "play_pass_subs".
                              if (!(currentProductDetails.getProductType().equals("play_pass_subs")
                                  || currentProductDetails.getProductType().equals(productType))) {
                                return Error.of("All products must have same ProductType");
                              }
                              if (!currentProductDetails.getPackageDisplayName()
                                  .equals(packageDisplayName)) {
                                return Error.of("All products must have the same package name");
                              }
                              // Nothing to report so returning a null object
                              return null;
                            })
                        .filter(java.util.Objects::nonNull)
                        .findFirst();
                if (maybeProductDetailsParamsError.isPresent()) {
                  throw new IllegalArgumentException(maybeProductDetailsParamsError.get().toString());
                }
                // The subscription update params are built and validated only after the product
                // checks pass, so a bad product list is reported before a bad update setup.
                final SubscriptionUpdateParams subscriptionUpdateParams =
                    subscriptionUpdateParamsBuilder != null
                        ? subscriptionUpdateParamsBuilder.build()
                        : null;

            return new BillingFlowParams(
                isOfferPersonalized,
                obfuscatedAccountId,
                obfuscatedProfileId,
                productDetailsParamsList,
                subscriptionUpdateParams,
                developerPayload,
                externalTransactionId,
                externalTransactionToken,
                trackingId,
                paymentMethodId,
                canceller);
          })
          .orElseThrow(
              () -> new IllegalArgumentException("ProductDetailsParams list cannot be empty"));
    }

    /**
     * The {@code canceller} argument provides a means by which the payment UI can be dismissed (and its process cancelled).
     *
     * @param canceller the {@link BillingFlowCanceller} to attach to this flow.
     */
    public Builder setCanceller(BillingFlowCanceller canceller) {
      this.canceller = canceller;
      return this;
    }

    /**
     * Empty strings become null, as in the other string setters below, so the built params never
     * carry "" for these fields.
     */
    public Builder setDeveloperPayload(@Nullable String developerPayload) {
      this.developerPayload = TextUtils.isEmpty(developerPayload) ? null : developerPayload;
      return this;
    }

    public Builder setExternalTransactionId(@Nullable String externalTransactionId) {
      this.externalTransactionId = TextUtils.isEmpty(externalTransactionId) ? null : externalTransactionId;
      return this;
    }

    public Builder setExternalTransactionToken(@Nullable String externalTransactionToken) {
      this.externalTransactionToken = TextUtils.isEmpty(externalTransactionToken) ? null : externalTransactionToken;
      return this;
    }

    /**
     * Unlike the string setters, there is no normalisation: any Integer, including null, is stored
     * as given.
     */
    public Builder setForcePaymentMethodId(@Nullable Integer paymentMethodId) {
      this.paymentMethodId = paymentMethodId;
      return this;
    }

    /**
     * Optional parameter for developer to indicate that the offer being purchased is personalized
     * (for example, it's shown to the user together with its personalized price). Default is false.
     */
    Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
      this.isOfferPersonalized = isOfferPersonalized;
      return this;
    }

    /**
     * An optional, obfuscated account identifier. Empty values are stored as null.
     */
    public Builder setObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
      this.obfuscatedAccountId =
          TextUtils.isEmpty(obfuscatedAccountId) ? null : obfuscatedAccountId;
      return this;
    }

    /**
     * An optional, opaque profile identifier. Empty values are stored as null.
     */
    public Builder setObfuscatedProfileId(@Nullable String obfuscatedProfileId) {
      this.obfuscatedProfileId =
          TextUtils.isEmpty(obfuscatedProfileId) ? null : obfuscatedProfileId;
      return this;
    }

    /**
     * A null list throws NullPointerException from Optional.of. An empty list clears any list set
     * earlier, which makes build() fail.
     */
    public Builder setProductDetailsParamsList(
        @NonNull List<ProductDetailsParams> productDetailsParamsList) {
      this.maybeProductDetailsParamsList =
          Optional.of(productDetailsParamsList)
              .filter(list -> !list.isEmpty())
              // Defensive copy of the list
              .map(ArrayList::new);
      return this;
    }

    /* Copies the given params into a builder that is built when the flow params are built. */
    Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
      this.subscriptionUpdateParamsBuilder =
          new SubscriptionUpdateParams.Builder(subscriptionUpdateParams);
      return this;
    }

    /**
     * An optional, opaque transaction identifier associated with this billing flow.
     *
     * @param trackingId the string to associate with the flow. Empty values are stored as null.
     */
    public Builder setTrackingId(@Nullable String trackingId) {
      this.trackingId = TextUtils.isEmpty(trackingId) ? null : trackingId;
      return this;
    }

    Builder() {}
  }

  /**
   * Params containing data from querying a list of ProductDetails. Use newBuilder() to build
   * ProductDetailsParams.
   */
  public static final class ProductDetailsParams {
    private final ProductDetails productDetails;
    private final String offerToken;
    private final int quantity;

    public static Builder newBuilder() {
      return new Builder();
    }

    public String getOfferToken() {
      return offerToken;
    }

    public ProductDetails getProductDetails() {
      return productDetails;
    }

    public int getQuantity() {
      return quantity;
    }

    private ProductDetailsParams(ProductDetails productDetails, String offerToken, int quantity) {
      this.productDetails = productDetails;
      this.offerToken = offerToken;
      this.quantity = quantity;
    }

    /** Helper class to construct {@link ProductDetailsParams} instances. */
    public static final class Builder {
      private ProductDetails productDetails = null;
      private String offerToken = null;
      private int quantity = 1; // Default value

      /**
       * A missing ProductDetails is the only thing rejected here. Quantity defaults to 1 and the
       * offer token may be absent.
       */
      public ProductDetailsParams build() throws IllegalArgumentException {
        if (productDetails == null) {
          throw new IllegalArgumentException(
              "ProductDetails is required for constructing ProductDetailsParams");
        }
        // A missing token is stored as "", so getOfferToken() never returns null.
        String offerTokenString = offerToken == null ? "" : offerToken;
        return new ProductDetailsParams(productDetails, offerTokenString, quantity);
      }

      /**
       * The token is trimmed, and a blank or whitespace-only value is stored as null. For example,
       * "  " becomes null and " ab " becomes "ab".
       */
      Builder setOfferToken(@Nullable String offerToken) {
        this.offerToken =
            Optional.ofNullable(offerToken)
                .map(String::trim)
                .filter(s -> !TextUtils.isEmpty(s))
                .orElse(null);
        return this;
      }

      /**
       * A null argument throws NullPointerException on the call below, after the field has already
       * been assigned. This setter always overwrites the offer token, so call it before
       * setOfferToken if both are used.
       */
      public Builder setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
        this.setOfferToken(
            Optional.ofNullable(productDetails.getOneTimePurchaseOfferDetails())
                .flatMap(
                    oneTimePurchaseOfferDetails ->
                        Optional.of(oneTimePurchaseOfferDetails.getOfferIdToken())
                            .filter(TextUtils::isEmpty))
                .orElse(null));
        return this;
      }

      /**
       * Values below 1 are rejected at once. For example, 0 and -3 throw, and 1 is the default.
       */
      public Builder setQuantity(int quantity) {
        if (quantity < 1) {
          throw new IllegalArgumentException("Quantity must be at least 1 (quantity=" + quantity + ")");
        }
        this.quantity = quantity;
        return this;
      }

      private Builder() {}
    }
  }

  /**
   * Parameters specific to subscription upgrades or downgrades.
   */
  static final class SubscriptionUpdateParams {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
        ReplacementMode.UNKNOWN_REPLACEMENT_MODE,
        ReplacementMode.WITH_TIME_PRORATION,
        ReplacementMode.CHARGE_PRORATED_PRICE,
        ReplacementMode.WITHOUT_PRORATION,
        ReplacementMode.CHARGE_FULL_PRICE,
        ReplacementMode.DEFERRED,
    })
    public @interface ReplacementMode {

      /** Default when no replacement mode has been set. */
      int UNKNOWN_REPLACEMENT_MODE = 0;
      /** Replacement takes effect immediately, and the remaining time is prorated. */
      int WITH_TIME_PRORATION = 1;
      /** Replacement takes effect immediately, charging the prorated price. */
      int CHARGE_PRORATED_PRICE = 2;
      /** Replacement takes effect immediately, without proration. */
      int WITHOUT_PRORATION = 3;
      /** Replacement takes effect immediately, charging the full price of the new plan. */
      int CHARGE_FULL_PRICE = 5;

      /** Replacement is deferred. */
      int DEFERRED = 6;
    }

    private final Optional<String> maybeOldPurchaseToken;
    private final Optional<String> maybeOriginalExternalTransactionId;
    private final @ReplacementMode int subscriptionReplacementMode;

    public static Builder newBuilder() {
      return new Builder();
    }

    /** Helper class to construct {@link SubscriptionUpdateParams} instances. */
    public static final class Builder {
      private Optional<String> maybeOldPurchaseToken = Optional.empty();
      private Optional<String> maybeOriginalExternalTransactionId = Optional.empty();
      private @ReplacementMode int subscriptionReplacementMode = ReplacementMode.UNKNOWN_REPLACEMENT_MODE;

      /**
       * Exactly one of the old purchase token and the original external transaction id must be
       * set.
       */
      SubscriptionUpdateParams build() {
        if (maybeOldPurchaseToken.isPresent() && maybeOriginalExternalTransactionId.isPresent()) {
          throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both");
        }

        // After the check above, equal presence can only mean neither is set.
        if (maybeOldPurchaseToken.isPresent() == maybeOriginalExternalTransactionId.isPresent()) {
          throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided");
        }

        return new SubscriptionUpdateParams(maybeOldPurchaseToken, maybeOriginalExternalTransactionId, subscriptionReplacementMode);
      }

      /**
       * Sets the SKU purchase information token of the old subscription.
       *
       * <p>This should not be set if the original external transaction id is set.
       */
      public Builder setOldPurchaseToken(String oldPurchaseToken) {
        this.maybeOldPurchaseToken = Optional.of(oldPurchaseToken);
        return this;
      }

      /**
       * Sets the original external transaction id of the old subscription.
       *
       * <p>This should not be set if the SKU purchase information(token/id) is set.
       */
      public Builder setOriginalExternalTransactionId(String originalExternalTransactionId) {
        this.maybeOriginalExternalTransactionId = Optional.of(originalExternalTransactionId);
        return this;
      }

      /**
       * If not set, {@link ReplacementMode#UNKNOWN_REPLACEMENT_MODE} is used.
       *
       * @param replacementMode one of the {@link ReplacementMode} modes.
       */
      public Builder setSubscriptionReplacementMode(@ReplacementMode int replacementMode) {
        this.subscriptionReplacementMode = replacementMode;
        return this;
      }

      private Builder() {}

      /**
       * Copies the three values of an existing instance. Its Optionals are shared, which is fine
       * because Optional cannot be changed.
       */
      private Builder(SubscriptionUpdateParams subscriptionUpdateParams) {
        this.maybeOldPurchaseToken = subscriptionUpdateParams.getMaybeOldPurchaseToken();
        this.maybeOriginalExternalTransactionId =
            subscriptionUpdateParams.getMaybeOriginalExternalTransactionId();
        this.subscriptionReplacementMode =
            subscriptionUpdateParams.getSubscriptionReplacementMode();
      }
    }

    Optional<String> getMaybeOldPurchaseToken() {
      return maybeOldPurchaseToken;
    }

    Optional<String> getMaybeOriginalExternalTransactionId() {
      return maybeOriginalExternalTransactionId;
    }

    @ReplacementMode
    int getSubscriptionReplacementMode() {
      return subscriptionReplacementMode;
    }

    private SubscriptionUpdateParams(
        Optional<String> maybeOldPurchaseToken,
        Optional<String> maybeOriginalExternalTransactionId,
        @ReplacementMode int subscriptionReplacementMode) {
      this.maybeOldPurchaseToken = maybeOldPurchaseToken;
      this.maybeOriginalExternalTransactionId = maybeOriginalExternalTransactionId;
      this.subscriptionReplacementMode = subscriptionReplacementMode;
    }
  }
}
