package com.privonor.android.mobile;

import com.privonor.android.payments.data.AccessToken;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Billing client that runs authentication, consumption and order creation through Privonor, keeping
 * one connection state and chaining work onto that state's auth future.
 */
final class BillingClientImplPrivonor extends IBillingClientImpl {
    /**
     * One SKU and its quantity inside a bundle. The SKU may be blank here and is checked only when
     * the leaf becomes a purchase.
     */
    private final static class BundleContentLeaf {
        private final String sku;
        private final int quantity;
        BundleContentLeaf(String sku, int quantity) {
            this.sku = sku;
            this.quantity = quantity;
        }
    }

    private final ThreadPool threadPool;

    private static Either<BillingResult, AuthPayload> foldEventManager(
            BillingConnectionStatePrivonor.IAuthenticated authenticated,
            Config.Integration.Privonor.Authentication authentication,
            AuthPayload payload
    ) {
        // Without an event manager the unit passes straight through, so payloadAfterEvents runs in
        // both cases.
        return OptionalUtils.fold(
                authenticated.getEventManager(),
                eventManager -> authenticateWithEventManager(authentication, payload, eventManager),
                Either::rightUnit
            )
            .mapRight(
                unit -> payloadAfterEvents(payload, unit)
            );
    }

    private Either<BillingResult, AuthPayload> authenticateWithPayload(
            Consumer<StartStopWatch> onWatchStopped,
            BillingConnectionStatePrivonor.IAuthenticated current,
            Config.Integration.Privonor.Authentication authentication,
            AuthPayload payload
    ) {
        // Only a payload carrying a new token triggers initialisation. Any other payload is passed
        // on unchanged.
        if (payload instanceof AuthPayload.WithNewToken) {
            Either<BillingResult, AuthPayload> either = initPrivonor(
                (AuthPayload.WithNewToken) payload,
                getConfig().getAnalytics(),
                onWatchStopped != null ?
                    BillingClientImplPrivonor::onAuthWatch :
                    null
            );

            // This runs before the init result is checked, so the store manager gets the new token
            // whether initPrivonor returned a failure or not.
            current
                .getStoreManager()
                .updateAuthToken(payload.authenticatorWithToken.authToken);

            // Event-manager authentication runs only when initPrivonor succeeded. A failure is
            // returned without it.
            return either
                .flatMapRight(
                    (Function<AuthPayload, Either<BillingResult, AuthPayload>>)
                    p -> foldEventManager(current, authentication, p)
                );
        } else {
            return Either.right(payload);
        }
    }

    private Either<BillingResult, AuthPayload> authenticateEither(
            Consumer<StartStopWatch> onWatchStopped,
            BillingConnectionStatePrivonor.IAuthenticated current,
            Config.Integration.Privonor.Authentication authentication,
            Either<BillingResult, AuthPayload> either
    ) {
        // A failure from an earlier step passes through without trying to authenticate again.
        return either
            .flatMapRight(
                payload -> this
                    .authenticateWithPayload(onWatchStopped, current, authentication, payload)
            );

    }

    private CompletableFuture<Either<BillingResult, AuthPayload>>
    authenticateAsyncStep(
        Consumer<StartStopWatch> onWatchStopped,
        Config.Integration.Privonor.Authentication authentication,
        BillingConnectionStatePrivonor.IAuthenticated current
    ) {
        // Chains this step onto the current auth future and runs it on the pool's executor, so a
        // new step starts only after earlier ones finish.
        BillingConnectionStatePrivonor.IAuthenticated next = current.withAuthFutureI(
            FutureUtils.map(
                current.getAuthFuture(),
                either -> this.authenticateEither(onWatchStopped, current, authentication, either),
                threadPool.getExecutorService()
            )
        );

        // The state holding the chained future is published before returning, so the next caller
        // chains after this step rather than beside it.
        setBillingConnectionState(next);

        // Returns the future of the new state, not the current one, so the caller waits for this
        // step as well.
        return next.getAuthFuture();
    }

    private static Either<BillingResult, AuthPayload>
    acceptWatchAndReturn(Consumer<StartStopWatch> onWatchStopped, StartStopWatch watch, Either<BillingResult, AuthPayload> either) {
        // Callers must pass a non-null consumer. It is called with no check.
        onWatchStopped.accept(watch);
        return either;
    }

    private static void logVerboseAuthenticated(String message) {
        Logger.verbose(message);
    }

    private static void stopConsumeAuthenticated(StartStopWatch watch) {
        watch.stop(
            "[Consume] Authenticated",
            BillingClientImplPrivonor::logVerboseAuthenticated
        );
    }

    private static CompletableFuture consumeFailure(Error error) {
        return FutureUtils.completedAsLeft(error.toBillingResult());
    }

    private static void logVerboseManager(String message) {
        Logger.verbose(message);
    }

    private static void stopConsumeManagerWatch(StartStopWatch watch) {
        watch.stop(
            "[Consume] Purchase manager consumption",
            BillingClientImplPrivonor::logVerboseManager
        );
    }

    private CompletableFuture consumeDecodedToken(
        IBillingConnectionStatePrivonor connectionState,
        AuthPayload authPayload,
        ConsumeParams params,
        StartStopWatch watch,
        DecodedPurchaseTokenPrivonor value
    ) {
        Logger.debug("[Consume] Decoded a purchase token: (%s)", value);

        // The cast holds because consumeLocked calls this only after checking the state is
        // IAuthenticated. Retries use the consume-specific override when one is set, else the
        // default profile.
        return ((BillingConnectionStatePrivonor.IAuthenticated) connectionState).getPurchaseManager().consume(
            authPayload.authenticatorWithToken.authToken,
            params,
            value,
            AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                getConfig().getCommon().getRetryPolicies(),
                RetryPolicies::getConsumePurchasesRetryProfileOverride,
                RetryProfile::getDefault
            ),
            threadPool,
            watch != null ? BillingClientImplPrivonor::stopConsumeManagerWatch : null
        );
    }

    private static CompletableFuture missingPurchaseTokenFuture() {
        return FutureUtils.completedAsLeft(
            Error.of("A valid purchase token is required for consumption").toBillingResult()
        );
    }

    private CompletableFuture consumeOptionalToken(
        IBillingConnectionStatePrivonor connectionState,
        AuthPayload authPayload,
        ConsumeParams params,
        StartStopWatch watch,
        Optional<DecodedPurchaseTokenPrivonor> optional
    ) {
        // An empty decoded token never reaches the purchase manager. It completes with a failed
        // result.
        return OptionalUtils.fold(
            optional,
            value -> consumeDecodedToken(connectionState, authPayload, params, watch, value),
            BillingClientImplPrivonor::missingPurchaseTokenFuture
        );
    }

    private static void logWrongStateResult(BillingResult result) {
        Logger.errorD(result.toString());
    }

    private CompletableFuture consumeLocked(
        ConsumeParams params,
        StartStopWatch watch,
        AuthPayload authPayload
    ) {
        // Locks on this so the state check and the start of consumption see the same connection
        // state.
        synchronized (this) {
            IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();

            if (!(connectionState instanceof BillingConnectionStatePrivonor.IAuthenticated)) {
                BillingResult result = BillingResult.forWrongState(
                    "Consume",
                    BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                    connectionState
                );

                // A closed client gets the failure with no log entry. The failed future is
                // returned in both cases.
                connectionState.ifNotClosed(
                    () -> logWrongStateResult(result)
                );

                return FutureUtils.completedAsLeft(result);
            }

            // A token that fails to parse completes with that parse error. A token that parses to
            // nothing completes with the missing-token error.
            return DecodedPurchaseTokenPrivonor
                .parse(params.getPurchaseToken())
                .fold(
                    BillingClientImplPrivonor::consumeFailure,
                    optional -> consumeOptionalToken(connectionState, authPayload, params, watch, optional)
                );
        }
    }

    private static void logVerboseTotal(String message) {
        Logger.verbose(message);
    }

    private static void notifyConsumeResult(ConsumeResponseListener listener, BillingResult result) {
        listener.onConsumeResponse(result, null);
    }

    private static void notifyConsumeSuccess(
        ConsumeResponseListener listener,
        ConsumeParams params,
        DecodedPurchaseToken token
    ) {
        // On success the listener gets the token string from the params, not the decoded token.
        listener.onConsumeResponse(
            BillingResultHelper.OK,
            params.getPurchaseToken()
        );
    }

    private static void foldConsumeResult(
        Either<BillingResult, DecodedPurchaseToken> either,
        ConsumeResponseListener listener,
        ConsumeParams params
    ) {
        either.voidFold(
            result -> notifyConsumeResult(listener, result),
            token -> notifyConsumeSuccess(listener, params, token)
        );
    }

    private void notifyConsumeIfNotClosed(
        Either<BillingResult, DecodedPurchaseToken> either,
        ConsumeResponseListener listener,
        ConsumeParams params
    ) {
        // The closed check happens when the callback runs, not when the result arrives. A client
        // closed in between never calls the listener.
        getBillingConnectionStateInternal().ifNotClosed(
            () -> foldConsumeResult(either, listener, params)
        );
    }

    private void handleConsumeEither(
        StartStopWatch watch,
        ConsumeResponseListener listener,
        ConsumeParams params,
        Either<BillingResult, DecodedPurchaseToken> either
    ) {
        // The total timing stops before delivery is scheduled, so it leaves out the time spent
        // waiting for the main thread.
        if (watch != null) {
            watch.stop("[Consume] Total", BillingClientImplPrivonor::logVerboseTotal);
        }

        // The listener is always called on the main thread.
        scheduleOnMainThread(
            () -> notifyConsumeIfNotClosed(either, listener, params)
        );
    }

    private static Either<BillingResult, List<Purchase>> createBundleFlowResult(
        OrderInfo value,
        long time,
        ProductDetails.BundleDetails details
    ) {
        return createBundleBillingFlowResult(value, time, details);
    }

    private static Either<BillingResult, List<Purchase>> createSingleFlowResult(
        OrderInfo value,
        long time
    ) {
        return createSingleBillingFlowResult(value, time);
    }

    private static Error blankBundleSkuError(OrderInfo value) {
        return Error.of(
            "Bundle content has a blank SKU, cannot grant it (bundle_sku=%s order_id=%d)",
            value.skuNe,
            value.orderId
        );
    }

    private static Either<BillingResult, Purchase> createBundlePurchase(
        BundleContentLeaf leaf,
        long time,
        UUID id,
        long time2,
        OrderInfo value,
        NonEmptyString sku
    ) {
        return Purchase.createForPrivonor(
            sku,
            leaf.quantity,
            Purchase.Origin.LIVE,
            time,
            id,
            time2,
            value.orderId,
            value.developerPayload,
            value.externalTransactionId,
            value.obfuscatedAccountId,
            value.obfuscatedProfileId,
            null,
            null
        );
    }

    private static Either<BillingResult, Maybe<Purchase>> createBundleLeafResult(
        OrderInfo value,
        long time,
        UUID id,
        long time2,
        BundleContentLeaf leaf
    ) {
        // A blank leaf SKU fails the whole leaf with an error naming the bundle SKU and order id.
        // A valid SKU gives a purchase wrapped in Maybe.
        return NonEmptyString
            .of(
                leaf.sku,
                () -> blankBundleSkuError(value)
            )
            .mapLeft(Error::toBillingResult)
            .flatMapRight(
                sku -> createBundlePurchase(leaf, time, id, time2, value, sku)
            )
            .mapRight(Maybe::of);
    }

    private static Error gaveUpOrderError(ProductDetails details, Throwable throwable) {
        return Error.of(
            throwable,
            "Gave up creating an order (sku=%s)",
            details.getProductId()
        );
    }

    /**
     * Logs the mapped error, then completes the order future as a failure. The throwable itself is
     * not rethrown.
     */
    private static void completeOrderFailure(
        Function<Throwable, Error> errorFromThrowable,
        CompletableFuture<Either<BillingResult, OrderInfo>> future,
        Throwable throwable
    ) {
        Error error = errorFromThrowable.apply(throwable);
        Logger.errorD(error);

        FutureUtils.completeAsLeft(future, error.toBillingResult());
    }

    private static Optional<LocaleInfo> fallbackLocaleOptional(ConfigWithoutIntegration.Common common) {
        // Device-locale info is supplied only when fallback to the device locale is enabled.
        // Otherwise this is empty.
        return OptionalUtils.of(common.isFallbackToDeviceLocale(), LocaleInfo::getDefault);
    }

    private static Optional<String> currencyCodeOf(LocaleInfo info) {
        return info.getCurrencyCode().map(NonEmptyString::getString);
    }

    private static String localeLanguage(LocaleInfo info) {
        return info.getLocale().getLanguage();
    }

    private static String localeCountry(LocaleInfo info) {
        return info.getLocale().getCountry();
    }

    private static Optional<StoreApi.TrackingId> logTrackingIdError(Error error) {
        Logger.error(error);
        return Optional.empty();
    }

    /**
     * A tracking id that fails to parse is logged and dropped, so the order goes on without
     * custom_tid.
     */
    private static Optional<StoreApi.TrackingId> parseTrackingId(NonEmptyString value) {
        return StoreApi.TrackingId.parse(
            value.getString()
        )
        .fold(
            BillingClientImplPrivonor::logTrackingIdError,
            Optional::of
        );
    }

    private static void putCustomUserId(Map<String, String> map, NonEmptyString value) {
        map.put("custom_user_id", value.getString());
    }

    private static void putCustomPayload(Map<String, String> map, NonEmptyString value) {
        map.put("custom_payload", value.getString());
    }

    private static void putCustomOaid(Map<String, String> map, NonEmptyString value) {
        map.put("custom_oaid", value.getString());
    }

    private static void putCustomOpid(Map<String, String> map, NonEmptyString value) {
        map.put("custom_opid", value.getString());
    }

    private static void putCustomEtid(Map<String, String> map, NonEmptyString value) {
        map.put("custom_etid", value.getString());
    }

    private static void putCustomTid(Map<String, String> map, StoreApi.TrackingId value) {
        map.put("custom_tid", value.getValue());
    }

    /**
     * True when no activity is configured or the configured one is not Custom Tabs.
     */
    private static Boolean isNotCustomTabs(ConfigWithoutIntegration.Payments payments) {
        return !Optional
            .ofNullable(payments.getActivity())
            .filter(ConfigWithoutIntegration.Payments.Activity::isCustomTabs)
            .isPresent();
    }

    private static StoreApi.PaymentOptions.DesktopHeader desktopHeaderWithLogo(Boolean isVisible) {
        return StoreApi.PaymentOptions.DesktopHeader.getDefault().withLogoVisible(isVisible);
    }

    private static String themeOrNull(StoreApi.PaymentOptions.Ui ui) {
        return ui.getTheme().orElse(null);
    }

    private static StoreApi.BrowserType browserExternal() {
        return StoreApi.BrowserType.EXTERNAL;
    }

    private static StoreApi.BrowserType browserWebView() {
        return StoreApi.BrowserType.WEB_VIEW;
    }

    private static StoreApi.BrowserType browserCustomTabs() {
        return StoreApi.BrowserType.CUSTOM_TABS;
    }

    private static StoreApi.BrowserType browserTrustedWebActivity(
        ConfigWithoutIntegration.Payments.Activity.TrustedWebActivity trustedWebActivity
    ) {
        return StoreApi.BrowserType.TRUSTED_WEB_ACTIVITY;
    }

    private static String transactionExternalIdHint() {
        return StringUtils.format(
            "This might be related to the fact that the item you're trying to purchase has the `Use transaction's external ID` setting enabled " +
            "in the Publisher Account, but you're not specifying the ID via `%s.%s`, " +
            "see https://developers.privonor.com/doc/pay-station/references/faq/#faq_payments_q_new_transaction_external_id for more information",
            BillingFlowParams.class.getSimpleName(), BillingFlowParams.ProductDetailsParams.class.getSimpleName()
        );
    }

    /**
     * The hint is added only when the error message contains that exact code substring.
     */
    private static Optional<String> externalIdHintIfMatch(String error) {
        return OptionalUtils.of(
            error.contains("[0401-2000]"),
            () -> transactionExternalIdHint()
        );
    }

    private static String wrapInParens(String hint) {
        return " (" + hint + ")";
    }

    private static void logOrderFailure(
        ProductDetails details,
        CompletableFuture<Either<BillingResult, OrderInfo>> future,
        Error error
    ) {
        // A message containing "[0401-2000]" gets " (This might be related ...)" appended. Any
        // other message gets "".
        String hint = Optional.of(error.message).flatMap(
            BillingClientImplPrivonor::externalIdHintIfMatch
        )
        .map(
            BillingClientImplPrivonor::wrapInParens
        )
        .orElse("");

        Logger.error(
            "Failed to create an order on Privonor (sku=%s): %s%s",
            details.getProductId(),
            error,
            hint
        );

        // The wrapped error keeps the original recoverability, so callers can still tell whether a
        // retry makes sense.
        FutureUtils.completeAsLeft(
            future,
            Error.of("Failed to create order for an item (sku=%s): %s", details.getProductId(), error)
            .withRecoverability(error.getRecoverability())
            .toBillingResult()
        );
    }

    private static void completeOrderSuccess(
        CompletableFuture<Either<BillingResult, OrderInfo>> future,
        StoreApi.CreateOrderResult result,
        int quantity,
        BillingFlowParams params,
        ConfigWithoutIntegration.Payments.Activity activity,
        NonEmptyString sku
    ) {
        FutureUtils.completeAsRight(
            future,
            new OrderInfo(
                result.getOrderId(),
                new AccessToken(result.getToken()),
                sku,
                quantity,
                params.developerPayload,
                params.externalTransactionId,
                params.obfuscatedAccountId,
                params.obfuscatedProfileId,
                activity
            )
        );
    }

    private static void completeInvalidSku(CompletableFuture<Either<BillingResult, OrderInfo>> future) {
        FutureUtils.completeAsLeft(
            future,
            BillingResult.create(
                4,
                "Product doesn't have a valid SKU specified"
            )
        );
    }

    private static void onOrderCreated(
        ProductDetails details,
        Consumer<StartStopWatch> onWatchStopped,
        StartStopWatch watch,
        CompletableFuture<Either<BillingResult, OrderInfo>> future,
        int quantity,
        BillingFlowParams params,
        ConfigWithoutIntegration.Payments.Activity activity,
        StoreApi.CreateOrderResult result
    ) {
        Logger.debug(
            "Successfully created an order on Privonor (sku=%s order_id=%d access_token=%s)",
            details.getProductId(),
            result.getOrderId(),
            result.getToken()
        );

        // Timing is reported before the future completes, so it covers only order creation.
        if (onWatchStopped != null) {
            onWatchStopped.accept(watch);
        }

        // A blank product id completes as invalid SKU even though the order was already created on
        // Privonor.
        OptionalUtils.voidFold(
            NonEmptyString.of(details.getProductId()),
            sku -> completeOrderSuccess(future, result, quantity, params, activity, sku),
            () -> completeInvalidSku(future)
        );
    }
}
