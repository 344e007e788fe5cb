package com.privonor.android.mobile;

import android.content.Context;
import android.net.Uri;
import com.privonor.android.payments.ui.utils.NavigationEvent;
import com.privonor.android.payments.ui.utils.NavigationEventManager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

// This file is a part of BillingClientImplPrivonor. It holds the redirect URL type, the order
// creation flow, the authentication token callbacks, and the billing flow launch helpers.
// The members used here but declared elsewhere are:
//   static RedirectUrl makePaymentRedirectUrl(Context context, ConfigWithoutIntegration.Payments payments)
//   private static Optional fallbackLocaleOverride(ConfigWithoutIntegration.Common common)
//   private static Optional optionalLanguageOf(LocaleInfo info)
//   private static String languageOf(LocaleInfo info)
//   private static String countryOf(LocaleInfo info)
//   private static Optional trackingIdOf(NonEmptyString string)
//   private static void addCustomUserId(Map map, NonEmptyString string)
//   private static void addDeveloperPayload(Map map, NonEmptyString string)
//   private static void addObfuscatedAccountId(Map map, NonEmptyString string)
//   private static void addObfuscatedProfileId(Map map, NonEmptyString string)
//   private static void addExternalTransactionId(Map map, NonEmptyString string)
//   private static void addTrackingId(Map map, StoreApi.TrackingId id)
//   private static Boolean closeButtonVisibleDefault(ConfigWithoutIntegration.Payments payments)
//   private static StoreApi.PaymentOptions.DesktopHeader logoHeader(Boolean enabled)
//   private static String defaultThemeName(StoreApi.PaymentOptions.Ui ui)
//   private static StoreApi.BrowserType webViewBrowserType()
//   private static StoreApi.BrowserType customTabsBrowserType()
//   private static StoreApi.BrowserType defaultBrowserType()
//   private static StoreApi.BrowserType trustedWebActivityBrowserType(ConfigWithoutIntegration.Payments.Activity.TrustedWebActivity activity)
//   private static void failOrderCreation(ProductDetails details, CompletableFuture future, Error e)
//   private static void handleOrderCreated
final class BillingClientImplPrivonor extends IBillingClientImpl {

    /**
     * A URL to redirect to after payment. Internal URLs get an {@code __xrn} query parameter
     * appended; custom ones are used as they are.
     */
    static final class RedirectUrl {
        private final Uri uri;
        private final boolean internal;

        /**
         * The constructor is private, so instances come only from forCustom and forInternal.
         */
        private RedirectUrl(Uri uri, boolean internal) {
            this.uri = uri;
            this.internal = internal;
        }

        /**
         * Custom URLs are marked non-internal, so no "__xrn" parameter is added to them.
         */
        static RedirectUrl forCustom(Uri uri) {
            return new RedirectUrl(uri, false);
        }

        static RedirectUrl forInternal(Uri uri) {
            return new RedirectUrl(uri, true);
        }

        Uri getUri() {
            return uri;
        }

        boolean isInternal() {
            return internal;
        }
    }

    // region Optional helpers

    private static Optional fallbackLocaleOf(ConfigWithoutIntegration.Common common) {
        return OptionalUtils.of(common.isFallbackToDeviceLocale(), LocaleInfo::getDefault);
    }

    private static String localeLanguageOf(LocaleInfo localeInfo) {
        return localeInfo.getLocale().getLanguage();
    }

    private static String localeCountryOf(LocaleInfo localeInfo) {
        return localeInfo.getLocale().getCountry();
    }

    // endregion

    // region Authentication token helpers

    private static void logVerbose(String s) {
        Logger.verbose(s);
    }

    private static void logAuthenticated(StartStopWatch startStopWatch) {
        startStopWatch.stop("[GetAuthenticationToken] Authenticated", BillingClientImplPrivonor::logVerbose);
    }

    private static void notifyAuthenticationFailed(
            IAuthenticationTokenCallback callback,
            BillingResult result
    ) {
        // On failure the token is always null.
        callback.onAuthenticationTokenReceived(result, null);
    }

    private static void notifyAuthenticated(
            IAuthenticationTokenCallback callback,
            AuthPayload authPayload
    ) {
        // On success the result is always OK, paired with the token held by the payload's
        // authenticator.
        callback.onAuthenticationTokenReceived(
                BillingResultHelper.OK, authPayload.authenticatorWithToken.authToken
        );
    }

    private static void dispatchAuthenticationResult(
            Either<BillingResult, AuthPayload> result,
            IAuthenticationTokenCallback callback
    ) {
        // A left result reports failure; a right result reports the token.
        result.voidFold(
                r -> notifyAuthenticationFailed(callback, r),
                p -> notifyAuthenticated(callback, p)
        );
    }

    // Delivers the authentication result to the callback on the main thread
    private void onAuthenticationResult(
            IAuthenticationTokenCallback callback,
            Either<BillingResult, AuthPayload> result
    ) {
        // The result is dispatched through scheduleOnMainThread, so the callback never runs on the
        // calling thread.
        scheduleOnMainThread(() -> dispatchAuthenticationResult(result, callback));
    }

    // endregion

    // region Billing config helpers

    private static void notifyBillingConfigNotSupported(BillingConfigResponseListener listener) {
        // Billing config is never supported here. The listener always gets NOT_SUPPORTED with a
        // null config.
        listener.onBillingConfigResponse(BillingResultHelper.NOT_SUPPORTED, null);
    }

    // endregion

    // region launchBillingFlow helpers

    private static Error paymentCancelledError(String token) {
        // The cancellation message includes the token.
        return Error.of(
                "Payment flow using token has been cancelled (token=%s)", token
        );
    }

    // Notifies the listener once the payment page has finished, failed or aborted loading
    private void onNavigationEvent(
            ConfigWithoutIntegration.Payments.EventListeners.ILoadedListener listener,
            NavigationEvent event
    ) {
        // Finished, failed and aborted loading all count as "loaded". Every other navigation event
        // is ignored.
        if ((event instanceof NavigationEvent.LoadingFinished)
                || (event instanceof NavigationEvent.LoadingFailed)
                || (event instanceof NavigationEvent.LoadingAborted)) {
            // onLoaded is scheduled on the main thread, not called on the thread that raised the
            // event.
            scheduleOnMainThread(listener::onLoaded);
        }
    }

    private NavigationEventManager.IEventListener navigationListenerFor(
            ConfigWithoutIntegration.Payments.EventListeners.ILoadedListener listener
    ) {
        // Each call creates a new listener instance, so it must be this same instance that is
        // later passed to removeListener.
        return event -> onNavigationEvent(listener, event);
    }

    // Unregisters the payment, removes the navigation listener and reports the error
    private static void cleanUpPayment(
            String token,
            Optional<NavigationEventManager.IEventListener> listener,
            Consumer<Error> callback,
            Error error
    ) {
        // The payment is unregistered first, then any navigation listener is removed, and only
        // then is the error reported. An absent listener skips removal.
        PaymentFlowRegistry.unregisterPayment(token);
        listener.ifPresent(NavigationEventManager::removeListener);
        callback.accept(error);
    }

    // endregion

    // region Order creation

    private static void startOrderCreation(
            ProductDetails productDetails,
            Context context,
            ConfigWithoutIntegration.Payments payments,
            String merchantName,
            ConfigWithoutIntegration.Common common,
            BillingFlowParams params,
            ConfigWithoutIntegration.Payments.Activity activity,
            Integer retryTimeoutSeconds,
            PrivonorStoreManager storeMgr,
            ThreadPool threadPool,
            Function recoverFunc,
            CompletableFuture<BillingResult> fallback,
            Consumer<BillingResult> callback,
            StartStopWatch startStopWatch,
            Consumer<Throwable> errorCallback
    ) {
        // Exceptions thrown while the request is being built go to errorCallback. Failures of the
        // order request itself arrive later through the future instead.
        try {
            Logger.debug("Started creating an order for a product (sku=%s)", productDetails.getProductId());

            RedirectUrl redirectUrl = makePaymentRedirectUrl(context, payments);
            Uri.Builder uriBuilder = redirectUrl.getUri().buildUpon();

            // Only internal redirect URLs get the merchant name as "__xrn". It must be appended
            // before build() so the return URL string below carries it. Custom URLs pass through
            // unchanged.
            if (redirectUrl.isInternal()) {
                uriBuilder.appendQueryParameter("__xrn", merchantName);
            }

            String redirectUrlString = uriBuilder.build().toString();

            Logger.debug("Payments redirect URL: " + redirectUrlString);

            // An explicit locale override wins. fallbackLocaleOverride is evaluated only when no
            // override is set.
            Optional localeOverride = OptionalUtils.or(
                    common.getLocaleOverride(),
                    () -> fallbackLocaleOverride(common)
            );
            String currencyCode = (String) localeOverride
                    .flatMap((Function<LocaleInfo, Optional>) info -> optionalLanguageOf(info))
                    .orElse(null);
            // With no locale override, language and country stay null and are passed on as null.
            String language = (String) localeOverride
                    .map((Function<LocaleInfo, String>) info -> languageOf(info))
                    .orElse(null);
            String country = (String) localeOverride
                    .map((Function<LocaleInfo, String>) info -> countryOf(info))
                    .orElse(null);

            Logger.debug(
                    "PayStation settings:\n" +
                            "   -> CurrencyCode: %s\n" +
                            "   -> Language: %s",
                    NonEmptyString.of(currencyCode)
                            .map(NonEmptyString::toString)
                            .orElse("n/a"),
                    NonEmptyString.of(language)
                            .map(NonEmptyString::toString)
                            .orElse("n/a")
            );

            ConfigWithoutIntegration.Payments.Theme theme = payments.getTheme();

            Optional<NonEmptyString> customUserId = NonEmptyString.of(payments.getCustomUserId());
            Optional<NonEmptyString> developerPayload = NonEmptyString.of(params.developerPayload);
            Optional<NonEmptyString> obfuscatedAccountId = NonEmptyString.of(params.obfuscatedAccountId);
            Optional<NonEmptyString> obfuscatedProfileId = NonEmptyString.of(params.obfuscatedProfileId);
            Optional<Integer> paymentMethodId = Optional
                    .ofNullable(params.paymentMethodId);
            Optional<NonEmptyString> externalTransactionId = NonEmptyString.of(params.externalTransactionId);
            // The tracking id is absent when the string is absent or trackingIdOf yields nothing.
            Optional trackingId = NonEmptyString.of(params.trackingId)
                    .flatMap(string -> trackingIdOf(string));
            // LinkedHashMap keeps insertion order, so custom parameters appear in the order added
            // below. Absent values add no entry.
            Map customParameters = new LinkedHashMap<>();

            customUserId.ifPresent((Consumer<NonEmptyString>) (v -> addCustomUserId(customParameters, v)));
            developerPayload.ifPresent((Consumer<NonEmptyString>) (v -> addDeveloperPayload(customParameters, v)));
            obfuscatedAccountId.ifPresent((Consumer<NonEmptyString>) (v -> addObfuscatedAccountId(customParameters, v)));
            obfuscatedProfileId.ifPresent((Consumer<NonEmptyString>) (v -> addObfuscatedProfileId(customParameters, v)));
            externalTransactionId.ifPresent((Consumer<NonEmptyString>) (v -> addExternalTransactionId(customParameters, v)));
            trackingId.ifPresent((Consumer<StoreApi.TrackingId>) (v -> addTrackingId(customParameters, v)));

            // An explicit close button setting decides visibility. closeButtonVisibleDefault is
            // consulted only when no close button is configured.
            StoreApi.PaymentOptions.MobileHeader mobileHeader = StoreApi.PaymentOptions.MobileHeader.getDefault().withCloseButtonShown(
                    OptionalUtils.fold(
                        Optional.ofNullable(payments.getCloseButton()),
                        ConfigWithoutIntegration.Payments.CloseButton::isVisible,
                        () -> closeButtonVisibleDefault(payments)
                    )
            );

            // When show-logo is null, no desktop header is built and null is passed to
            // withDesktopHeader.
            Optional<StoreApi.PaymentOptions.DesktopHeader> desktopHeader = Optional
                    .ofNullable(payments.isShowLogoEnabled())
                    .map(BillingClientImplPrivonor::logoHeader);

            StoreApi.PaymentOptions.Ui defaultUi = StoreApi.PaymentOptions.Ui.getDefault();
            // A missing theme size leaves size null. A missing style falls back to the default
            // UI's theme name.
            StoreApi.PaymentOptions.Ui ui = defaultUi
                    .withSize(
                            Optional
                                    .ofNullable(theme.getSize())
                                    .map(ConfigWithoutIntegration.Payments.Theme::sizeToString)
                                    .orElse(null)
                    ).withTheme(Optional.ofNullable(theme.getStyle())
                            .map(ConfigWithoutIntegration.Payments.Theme.Style::toString)
                            .orElseGet(() -> defaultThemeName(defaultUi))
                    ).withDesktopHeader(desktopHeader.orElse(null))
                    .withMobileHeader(mobileHeader);

            // Both a missing redirect condition and a missing redirect timeout default to 3. The
            // timeout is the redirect delay in seconds. Manual redirection is allowed for any
            // status.
            StoreApi.PaymentOptions.RedirectPolicy redirectPolicy = StoreApi.PaymentOptions
                    .RedirectPolicy.getDefault()
                    .withRedirectConditions(ConfigWithoutIntegration.Payments.redirectConditionToString(
                            Optional
                                    .ofNullable(payments.getRedirectCondition())
                                    .orElse(3)
                    )).withDelay(
                            Optional
                            .ofNullable(payments.getRedirectTimeoutSecs())
                            .orElse(3)
                    ).withStatusForManualRedirection("any")
                    .withRedirectButtonCaption(payments.getRedirectButtonText());

            Optional<String> externalTransactionToken = Optional.ofNullable(params.externalTransactionToken);

            // Exactly one branch runs, depending on the activity kind. The trusted web activity
            // branch also receives its settings.
            StoreApi.BrowserType browserType = activity.fold(
                    () -> webViewBrowserType(),
                    () -> customTabsBrowserType(),
                    () -> defaultBrowserType(),
                    trustedWebActivity -> trustedWebActivityBrowserType(trustedWebActivity)
            );

            Logger.debug("BrowserType: %s (activity=%s)", browserType, activity);

            StoreApi.PaymentOptions.ProjectSettings projectSettings = StoreApi
                    .PaymentOptions
                    .ProjectSettings
                    .getDefault()
                    .withUi(ui)
                    .withPaymentMethodId(paymentMethodId.orElse(null))
                    .withReturnUrl(redirectUrlString)
                    .withRedirectPolicy(redirectPolicy)
                    .withExternalId(params.externalTransactionId)
                    .withSolution(
                            payments.isBuyButtonSolutionEnabled()
                                    ? StoreApi.Solution.BUY_BUTTON
                                    : null
                    )
                    .withSdkTokenSettings(StoreApi
                            .PaymentOptions
                            .SdkTokenSettings
                            .getDefault()
                            .withBrowserType(browserType)
                    )
                    .withEmailConsent(payments.isEmailCollectionConsentOptInEnabled());

            // The install source may be undetectable; in that case it is logged as "n/a" and sent
            // as null.
            Maybe installSource_ = StoreApi.InstallSource.detect(context);
            Logger.debug("InstallSource: " + (String) installSource_
                    .map((Function<StoreApi.InstallSource, String>) StoreApi.InstallSource::getValue)
                    .orElse("n/a"));

            StoreApi.PaymentOptions paymentOptions = StoreApi
                    .PaymentOptions
                    .getDefault()
                    .withCurrency(currencyCode)
                    .withLocale(language)
                    .withCountry(country)
                    .withSandbox(common.isSandboxEnabled())
                    .withCustomParameters(customParameters)
                    .withTrackingId((StoreApi.TrackingId) trackingId.orElse(null))
                    .withInstallSource((StoreApi.InstallSource) installSource_.orElse(null))
                    .withProjectSettings(projectSettings);

            // A null timeout means 1 second. The resolved value is reused for both order creation
            // and handleOrderCreated.
            int actualRetryTimeoutSeconds = retryTimeoutSeconds != null ? retryTimeoutSeconds : 1;

            // recoverAsLeft turns a failed creation future into an Error on the left via
            // recoverFunc. This means voidFold below always gets either an Error or a response
            // rather than an exception. Both stages run on the thread pool executor.
            CompletableFuture<Either<Error, CreateOrderResponse>> orderCreationFuture = FutureUtils.recoverAsLeft(
                    storeMgr.createOrderBySkuAsync(
                            productDetails.getProductId(),
                            paymentOptions,
                            actualRetryTimeoutSeconds,
                            externalTransactionToken.orElse(null),
                            threadPool.getExecutorService()
                    ),
                    recoverFunc,
                    threadPool.getExecutorService()
            );

            // An Error completes the flow through failOrderCreation with the fallback future. A
            // response goes to handleOrderCreated, which receives the same retry timeout that was
            // used for the request.
            FutureUtils.voidFold(
                    orderCreationFuture,
                    error -> failOrderCreation(productDetails, fallback, error),
                    result -> handleOrderCreated(
                            productDetails,
                            callback,
                            startStopWatch,
                            fallback,
                            actualRetryTimeoutSeconds,
                            params,
                            activity,
                            result
                    ),
                    threadPool.getExecutorService()
            );
        } catch (Exception exception) {
            errorCallback.accept(exception);
        }
    }

    // endregion
}
