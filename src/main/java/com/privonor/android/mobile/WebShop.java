/*
 * Checks the webshop parameters, builds the query string and opens the webshop URL, then reports
 * the outcome to the caller's callback. Both overloads end in the WebShopParams overload. That
 * overload completes a local future in each branch, so the single delivery step at the end always
 * has a result to post to the main thread.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * Provides access to billing webshop flows.
 */
public final class WebShop {

  /**
   * A callback for {@link #launchBillingFlow launchBillingFlow} calls.
   */
  public interface ILaunchBillingFlowCallback {

    /**
     * The method will be invoked on the application main thread eventually.
     *
     * @param result either an error or {@code null}.
     */
    void onLaunchBillingFlow(
      @NonNull Either<Error, Void> result
    );
  }

  /**
   * The builder throws IllegalArgumentException if any argument is null, so that failure reaches
   * the caller directly and never the callback. The purchase country stays at the builder default,
   * PurchaseCountry.forNone().
   */
  public static void launchBillingFlow(
    final @NonNull Context context,
    final @NonNull String webshopUrl,
    final @NonNull String sku,
    final @NonNull String userId,
    final @NonNull String redirectURL,
    final @NonNull ILaunchBillingFlowCallback callback
  ) {
    launchBillingFlow(
      context,
      WebShopParams
        .newBuilder()
        .setWebshopUrl(webshopUrl)
        .setSku(sku)
        .setUserId(userId)
        .setRedirectUrl(redirectURL)
        .build(),
      callback
    );
  }

  /**
   * The first fold branch yields no locale, the second uses LocaleInfo.getDefault(), and the third
   * uses the given country's locale. If the locale's country code is an empty string,
   * NonEmptyString.of drops it, so no purchase-country parameter is added.
   */
  private static @NonNull Optional<WebUtils.QueryParam> resolvePurchaseCountryQueryParam(
    final @NonNull PurchaseCountry purchaseCountry
  ) {
    return purchaseCountry
      .<Optional<LocaleInfo>>fold(
        Optional::empty,
        () -> Optional.of(LocaleInfo.getDefault()),
        p -> Optional.of(p.getLocaleInfo())
      )
      .flatMap(
        m -> NonEmptyString
          .of(m.getLocale().getCountry())
          .map(c -> WebUtils.QueryParam.of("purchase-country", c.getString()))
      );
  }

  /**
   * Launches a webshop flow.
   *
   * @param context     the context to launch the flow from
   * @param params      the webshop parameters
   * @param callback    a callback to be called on launch result
   */
  public static void launchBillingFlow(
    final @NonNull Context context,
    final @NonNull WebShopParams params,
    final @NonNull ILaunchBillingFlowCallback callback
  ) {
    final CompletableFuture<Either<Error, Unit>> result = new CompletableFuture<>();

    // TextUtils.isEmpty rejects both null and "". The fields are checked in order and only the
    // first failure is reported: with an empty SKU and an empty user ID, the error is "Webshop SKU
    // is invalid".
    if (TextUtils.isEmpty(params.getWebshopUrl())) {
      FutureUtils.completeAsError(result, "Webshop URL is invalid");
    } else if (TextUtils.isEmpty(params.getSku())) {
      FutureUtils.completeAsError(result, "Webshop SKU is invalid");
    } else if (TextUtils.isEmpty(params.getUserId())) {
      FutureUtils.completeAsError(result, "Webshop user ID is invalid");
    } else if (TextUtils.isEmpty(params.getRedirectUrl())) {
      FutureUtils.completeAsError(result, "Webshop redirect URL is invalid");
    } else {
      try {
        // When there is no purchase country, that entry is null and the filter removes it. The
        // rest keep this order: user-id, purchase-sku, redirect-url, utm_content.
        final List<WebUtils.QueryParam> queryParams = Arrays
          .asList(
            WebUtils.QueryParam.of("user-id", params.getUserId()),
            WebUtils.QueryParam.of("purchase-sku", params.getSku()),
            WebUtils.QueryParam.of("redirect-url", params.getRedirectUrl()),
            WebUtils.QueryParam.of("utm_content", "buy_button"),
            resolvePurchaseCountryQueryParam(params.getPurchaseCountry())
              .orElse(null)
          )
          .stream()
          .filter(Objects::nonNull)
          .collect(Collectors.toList());

        result.complete(
          WebUtils.openUrl(
            context,
            params.getWebshopUrl(),
            queryParams
          )
        );
      } catch (final Exception err) {
        // This catches failures both from building the parameters and from WebUtils.openUrl, and
        // puts the four field values into the error message.
        FutureUtils.completeAsLeft(
          result,
          Error.of(
            err,
            "Failed to launch a webshop billing flow (url=%s sku=%s userId=%s redirectUrl=%s)",
            params.getWebshopUrl(),
            params.getSku(),
            params.getUserId(),
            params.getRedirectUrl()
          )
        );
      }
    }

    // Even synchronous validation errors are posted to the main thread. The Unit result is mapped
    // to null to fit Either<Error, Void>.
    FutureUtils.ifCompleted(
      result,
      r -> MainThreadScheduler.schedule(
        () -> callback.onLaunchBillingFlow(r.mapRight((final Unit unit) -> null))
      )
    );
  }

}
