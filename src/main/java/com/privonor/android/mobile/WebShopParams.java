package com.privonor.android.mobile;

import androidx.annotation.NonNull;

/**
 * A container with parameters for a webshop flow.
 */
public final class WebShopParams {

  private final PurchaseCountry purchaseCountry;

  private final String redirectUrl;

  private final String sku;

  private final String userId;

  private final String webshopUrl;

  /**
   * Only reached through Builder.build(), which rejects null strings. Empty strings are not
   * rejected here; WebShop.launchBillingFlow reports them instead.
   */
  private WebShopParams(
    final @NonNull String webshopUrl,
    final @NonNull String sku,
    final @NonNull String userId,
    final @NonNull String redirectUrl,
    final @NonNull PurchaseCountry purchaseCountry
  ) {
    this.webshopUrl = webshopUrl;
    this.sku = sku;
    this.userId = userId;
    this.redirectUrl = redirectUrl;
    this.purchaseCountry = purchaseCountry;
  }

  /**
   * Creates a new {@link Builder} for {@link WebShopParams}.
   *
   * @return the new builder
   */
  public static @NonNull Builder newBuilder() {
    return new Builder();
  }

  /**
   * Gets the purchase country.
   *
   * @return the purchase country
   */
  public @NonNull PurchaseCountry getPurchaseCountry() {
    return purchaseCountry;
  }

  /**
   * Gets the redirect URL.
   *
   * @return the redirect URL
   */
  public @NonNull String getRedirectUrl() {
    return redirectUrl;
  }

  /**
   * Gets the SKU.
   *
   * @return the SKU
   */
  public @NonNull String getSku() {
    return sku;
  }

  /**
   * Gets the user ID.
   *
   * @return the user ID
   */
  public @NonNull String getUserId() {
    return userId;
  }

  /**
   * Gets the webshop URL.
   *
   * @return the webshop URL
   */
  public @NonNull String getWebshopUrl() {
    return webshopUrl;
  }

  /**
   * A {@link WebShopParams} builder.
   */
  public static final class Builder {

    /**
     * Used when setPurchaseCountry is never called, so resolvePurchaseCountryQueryParam always
     * receives a value from an untouched builder.
     */
    private PurchaseCountry purchaseCountry = PurchaseCountry.forNone();

    private String redirectUrl = null;

    private String sku = null;

    private String userId = null;

    private String webshopUrl = null;

    private Builder() { }

    /**
     * Builds the {@link WebShopParams}.
     *
     * @return the new {@link WebShopParams}
     * @throws IllegalArgumentException if any required parameter is not provided
     */
    public @NonNull WebShopParams build()
    throws IllegalArgumentException {
      // Checked in this order, so only the first missing field is named. Each call builds a fresh
      // instance from the builder's current values, so the builder can be changed and reused
      // afterwards.
      if (webshopUrl == null) {
        throw new IllegalArgumentException("webshopUrl is required");
      }

      if (sku == null) {
        throw new IllegalArgumentException("sku is required");
      }

      if (userId == null) {
        throw new IllegalArgumentException("userId is required");
      }

      if (redirectUrl == null) {
        throw new IllegalArgumentException("redirectUrl is required");
      }

      return new WebShopParams(webshopUrl, sku, userId, redirectUrl, purchaseCountry);
    }

    /**
     * Sets the purchase country.
     *
     * @param purchaseCountry the purchase country
     * @return this builder itself
     */
    public @NonNull Builder setPurchaseCountry(final @NonNull PurchaseCountry purchaseCountry) {
      // No null check is made here. A null passed in reaches build() and the params unchanged,
      // despite the annotation.
      this.purchaseCountry = purchaseCountry;
      return this;
    }

    /**
     * Sets the redirect URL.
     *
     * @param redirectUrl the redirect URL
     * @return this builder itself
     */
    public @NonNull Builder setRedirectUrl(final @NonNull String redirectUrl) {
      this.redirectUrl = redirectUrl;
      return this;
    }

    /**
     * Sets the SKU.
     *
     * @param sku the SKU
     * @return this builder itself
     */
    public @NonNull Builder setSku(final @NonNull String sku) {
      this.sku = sku;
      return this;
    }

    /**
     * Sets the user ID.
     *
     * @param userId the user ID
     * @return this builder itself
     */
    public @NonNull Builder setUserId(final @NonNull String userId) {
      this.userId = userId;
      return this;
    }

    /**
     * Sets the webshop URL.
     *
     * @param webshopUrl the webshop URL
     * @return this builder itself
     */
    public @NonNull Builder setWebshopUrl(final @NonNull String webshopUrl) {
      this.webshopUrl = webshopUrl;
      return this;
    }

  }

}
