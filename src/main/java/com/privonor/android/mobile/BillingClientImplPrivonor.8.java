package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import com.privonor.android.payments.data.AccessToken;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

final class BillingClientImplPrivonor extends IBillingClientImpl {

    // Orders invoices by their outcome first, then by recency.
    private static final Comparator<Server.OrderStatusInfo.Invoice> INVOICES_BY_OUTCOME_THEN_RECENCY = Comparator
            .comparing((Server.OrderStatusInfo.Invoice invoice) -> invoiceOutcomeOf(invoice))
            .thenComparing(BillingClientImplPrivonor.INVOICES_BY_RECENCY);

    /**
     * Read from pool threads and the main thread without locking; volatile makes the write in
     * endConnection visible to them at once.
     */
    private volatile IBillingConnectionStatePrivonor connectionState = BillingConnectionStatePrivonor.Disconnected.getInstance();

    private final ThreadPool threadPool;

    /**
     * Pairs the redirect URI with whether it is the SDK-handled internal redirect.
     */
    static final class RedirectUrl {

        private final Uri uri;

        private final boolean internal;

        private RedirectUrl(Uri uri, boolean internal) {
            this.uri = uri;
            this.internal = internal;
        }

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

    private static Either validationRequestFailed(ValidateParams params, Error e) {
        Logger.errorD(e);
        // The full error goes to the debug log; the returned result names only the purchase token.
        return Either.left(Error.of("Failed to validate a purchase (purchaseToken=%s)", params.getPurchaseToken())
                .toBillingResult());
    }

    private static boolean isPaidOrDone(StoreApi.OrderStatus status) {
        return status == StoreApi.OrderStatus.PAID || status == StoreApi.OrderStatus.DONE;
    }

    private static Either checkOrderStatus(ValidateParams params, DecodedPurchaseTokenPrivonor decodedToken,
            Long originalOrderId, Maybe orderStatus) {
        // Only PAID or DONE validates the token. An empty status or any other status fails with
        // the code below.
        if (orderStatus.contains((Predicate<StoreApi.OrderStatus>) status -> isPaidOrDone(status))) {
            return Either.right(params.getPurchaseToken());
        }
        return Either.left(Error.of("The specified purchase couldn't be validated (sku=%s originalOrderId=%s)",
                decodedToken.getSkuNe(), originalOrderId).toBillingResult(8));
    }

    private static Either onOrderStatusQueried(StartStopWatch watch, ValidateParams params,
            DecodedPurchaseTokenPrivonor decodedToken, Long originalOrderId, Either either) {
        if (watch != null) {
            watch.stop("[Validate] Privonor order status", s -> logOrderStatusTiming(s));
        }
        return (Either) either.fold((Function<Error, Either>) e -> validationRequestFailed(params, e),
                (Function<Maybe, Either>) orderStatus -> checkOrderStatus(params, decodedToken, originalOrderId,
                        orderStatus));
    }

    private CompletableFuture queryOrderStatusForValidation(IBillingConnectionStatePrivonor state, StartStopWatch watch,
            ValidateParams params, Pair pair) {
        Long originalOrderId = (Long) pair.first;
        DecodedPurchaseTokenPrivonor decodedToken = (DecodedPurchaseTokenPrivonor) pair.second;
        BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) state;
        // The order-status step gets its own watch, created only when overall timing is on.
        StartStopWatch orderStatusWatch = watch != null ? new StartStopWatch() : null;
        return FutureUtils.map(authenticated.getStoreManager()
                .queryOrderStatusAsync(originalOrderId, threadPool.getExecutorService()),
                either -> onOrderStatusQueried(orderStatusWatch, params, decodedToken, originalOrderId, either),
                threadPool.getExecutorService());
    }

    private CompletableFuture validateAuthenticated(ValidateParams params, StartStopWatch watch,
            AuthPayload payload) {
        IBillingConnectionStatePrivonor state = getBillingConnectionStateInternal();
        // The state is read once. When it is not authenticated, the future completes at once with
        // a wrong-state result and no request is sent.
        if (state instanceof BillingConnectionStatePrivonor.IAuthenticated) {
            return DecodedPurchaseTokenPrivonor.parse(params.getPurchaseToken())
                    .flatMapRight(optional -> toOrderIdAndToken(params, optional))
                    .fold(e -> validationParseFailed(e),
                    pair -> queryOrderStatusForValidation(state, watch, params, pair));
        }
        return FutureUtils.completedAsLeft(BillingResult.forWrongState("Validate",
                BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), state));
    }

    private static void logValidateTotal(String s) {
        Logger.verbose(s);
    }

    private static void notifyValidateFailed(ValidateResponseListener listener, BillingResult result) {
        listener.onValidateResponse(result, null);
    }

    private static void notifyValidateSucceeded(ValidateResponseListener listener, String purchaseToken) {
        listener.onValidateResponse(BillingResultHelper.OK, purchaseToken);
    }

    private static void deliverValidateResult(Either either, ValidateResponseListener listener) {
        either.voidFold((Consumer<BillingResult>) result -> notifyValidateFailed(listener, result),
                (Consumer<String>) purchaseToken -> notifyValidateSucceeded(listener, purchaseToken));
    }

    private void deliverValidateResultIfOpen(Either either, ValidateResponseListener listener) {
        // Checked on the main thread at delivery time, so a result that arrives after
        // endConnection is dropped and the listener is not called.
        getBillingConnectionStateInternal().ifNotClosed(() -> deliverValidateResult(either, listener));
    }

    private void onValidateCompleted(StartStopWatch watch, ValidateResponseListener listener, Either either) {
        if (watch != null) {
            watch.stop("[Validate] Total", s -> logValidateTotal(s));
        }
        // Listeners are always called on the main thread.
        scheduleOnMainThread(() -> deliverValidateResultIfOpen(either, listener));
    }

    /**
     * With package com.example.game the host is xpayment.com.example.game. A configured redirect
     * counts as internal only if it also uses the "app" scheme and this exact host. A null
     * configured redirect falls back to the default built from this host.
     */
    static RedirectUrl makePaymentRedirectUrl(Context context, ConfigWithoutIntegration.Payments payments) {
        String host = "xpayment." + context.getPackageName();
        Uri uri = (Uri) Maybe.ofNullable(payments.getRedirectUri())
                .orElseGet(() -> defaultPaymentRedirectUri(host));
        // Only the app://xpayment.<package> redirect is handled by the SDK itself.
        return "app".equals(uri.getScheme()) && host.equals(uri.getHost()) ? RedirectUrl.forInternal(uri)
                : RedirectUrl.forCustom(uri);
    }

    private static PrivonorApiAnalytics makeStoreAnalytics(ConfigWithoutIntegration.Analytics analytics) {
        // Null engine name or version is sent as an empty string.
        return PrivonorApiAnalytics.of("mobile").withSdkVersion("3.0.57")
                .withGameEngine(Optional.ofNullable(analytics.getGameEngine()).orElse(""))
                .withGameEngineVersion(Optional.ofNullable(analytics.getGameEngineVersion()).orElse(""));
    }

    // "inapp" requests also match bundles and virtual currency when those are enabled.
    private static boolean matchesRequestedProductType(String requestedType, String itemType, boolean includeBundles,
            boolean includeVirtualCurrency) {
        // && binds tighter than ||. So ("inapp", "bundle", true, false) gives true, ("subs",
        // "bundle", true, true) gives false, and an equal type always matches.
        return itemType.equals(requestedType) || "inapp".equals(requestedType)
                && (includeBundles && "bundle".equals(itemType)
                || includeVirtualCurrency && "virtual_currency".equals(itemType));
    }

    public static void createOrderFromDetails(ProductDetails details, Context context,
            ConfigWithoutIntegration.Payments payments, String paymentToken, ConfigWithoutIntegration.Common common,
            BillingFlowParams params, ConfigWithoutIntegration.Payments.Activity activity, Integer quantity,
            PrivonorStoreManager manager, ThreadPool pool, Function continuation, CompletableFuture future,
            Consumer stopWatchTask, StartStopWatch watch, Consumer errorHandler) {
        createOrderWithDetails(details, context, payments, paymentToken, common, params, activity, quantity, manager,
                pool, continuation, future, stopWatchTask, watch, errorHandler);
    }

    static CompletableFuture<Either<BillingResult, Server.OrderStatusInfo.Invoice>> queryInvoiceStatusAsync(AccessToken accessToken,
            Long expectedInvoiceId, boolean waitForDefinitive, AsyncRetryScheduler.RetryPolicy policy,
            AsyncRetryScheduler.Canceller canceller, Supplier<BillingResult> errorSupplier, ThreadPool pool) {
        Logger.debug("Requesting invoice status (expected_invoice_id=%s)..",
                Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
        // A null policy falls back to the default retry profile.
        AsyncRetryScheduler.RetryPolicy retryPolicy = policy == null
                ? AsyncRetryScheduler.RetryPolicy.fromProfile(RetryProfile.getDefault()) : policy;
        // Invoices received so far, shared between the attempts and the final result.
        AtomicReference seenInvoices = new AtomicReference<>(Collections.emptyList());
        // When retries are exhausted, the result is resolved against the invoices seen so far
        // rather than failing outright.
        return FutureUtils.map(AsyncRetryScheduler.run(retryPolicy.withOnExhausted(() -> onInvoiceRetriesExhausted(accessToken,
                expectedInvoiceId, errorSupplier)), canceller, () -> requestInvoiceStatusOnce(accessToken,
                expectedInvoiceId, waitForDefinitive, pool, seenInvoices)),
                either -> resolveInvoiceStatusResult(accessToken, expectedInvoiceId, seenInvoices, either),
                pool.getExecutorService());
    }

    private static CompletableFuture<Either<BillingResult, List<Purchase>>> queryOrderStatusAsync(OrderInfo info,
            Long expectedInvoiceId, boolean waitForDefinitive, boolean strictStatus,
            PrivonorPurchaseManager.IBundleContentResolver resolver, AsyncRetryScheduler.RetryPolicy policy,
            AsyncRetryScheduler.Canceller canceller, ThreadPool pool) {
        Logger.debug("Requesting order status (order_id=%d sku=%s)..", info.orderId, info.skuNe);
        // The supplier is evaluated only if retries run out, so the error is not built on success.
        Supplier errorSupplier = () -> orderNotCompletedError(info, strictStatus);
        // The invoice is resolved first, then turned into purchases, then finished. Every step
        // runs on the pool executor.
        return FutureUtils.map(FutureUtils.flatMap(queryInvoiceStatusAsync(info.accessToken, expectedInvoiceId,
                waitForDefinitive, policy, canceller, errorSupplier, pool),
                either -> toPurchasesFromInvoice(info, resolver, pool, strictStatus, either),
                pool.getExecutorService()), either -> finishOrderStatus(either),
                pool.getExecutorService());
    }

    private static CompletableFuture<Either<BillingResult, Maybe<ProductDetails.BundleDetails>>> resolveBundleContentsAsync(PrivonorStoreManager manager,
            ConfigWithoutIntegration.Common common, NonEmptyString bundleSku, ThreadPool pool) {
        // Fetches just the single bundle SKU.
        return FutureUtils.map(fetchVirtualItemsBySkusAsync(manager, common, Collections.singleton(bundleSku.getString()),
                pool, null), items -> toBundleDetails(bundleSku, items), pool.getExecutorService());
    }

    private static Either<BillingResult, Server.OrderStatusInfo.Invoice> resolveExhaustedAgainstOrder(AsyncRetryScheduler.Failure failure,
            AccessToken accessToken, Long expectedInvoiceId, List<Server.OrderStatusInfo.Invoice> invoices) {
        // A failure is checked against the invoices only when an invoice id was expected and at
        // least one invoice was received. Otherwise it becomes a BillingResult directly.
        if (expectedInvoiceId != null && !invoices.isEmpty()) {
            return failure.fold(aborted -> resolveAborted(failure, aborted),
                    exhausted -> resolveExhausted(invoices, accessToken, expectedInvoiceId, failure, exhausted),
                    terminated -> resolveTerminated(failure, terminated),
                    cancelled -> resolveCancelled(failure, cancelled));
        }
        return Either.left(failure.toBillingResult());
    }

    private static Either<BillingResult, Maybe<ProductDetails>> resolveProduct(QueryProductDetailsParams.Product product,
            Map<String, Either<Error, Maybe<FetchedVirtualItem>>> items, boolean skipUnavailable,
            boolean includeBundles, boolean includeVirtualCurrency,
            Function<FetchedVirtualItem, Either<BillingResult, ProductDetails>> toProductDetails) {
        // A product id missing from the fetched map is reported as not fetched rather than as
        // unavailable.
        return Maybe.ofNullable(items.get(product.getProductId()))
                .fold(either -> resolveFetchedProduct(product, includeBundles, includeVirtualCurrency,
                        toProductDetails, skipUnavailable, either),
                () -> productNotFetched(product));
    }

    private static Either<BillingResult, Maybe<ProductDetails>> resolveUnavailableProduct(QueryProductDetailsParams.Product product,
            Maybe<String> reason, boolean skipUnavailable) {
        String message = reason.fold(text -> unavailableProductMessageWithReason(product, text),
                () -> unavailableProductMessage(product));
        // With skipUnavailable the product is only logged and left out, so one unavailable product
        // does not fail the whole query.
        if (skipUnavailable) {
            Logger.warn(message);
            return Either.right(Maybe.none());
        }
        return Either.left(Error.of(message).toBillingResult(4));
    }

    /**
     * The max under the comparator picks the best outcome, and the most recent invoice among equal
     * outcomes. If no invoice is definitive, the result is empty.
     */
    private static Optional<Server.OrderStatusInfo.Invoice> selectDefinitiveInvoice(List<Server.OrderStatusInfo.Invoice> invoices) {
        return invoices.stream().filter(invoice -> isDefinitiveInvoice(invoice))
                .max(INVOICES_BY_OUTCOME_THEN_RECENCY);
    }

    private void setBillingConnectionState(IBillingConnectionStatePrivonor connectionState) {
        this.connectionState = connectionState;
    }

    public static void dispatchBillingFlowProduct(BillingClientImplPrivonor client, CompletableFuture future,
            ConfigWithoutIntegration.Payments.EventListeners listeners, String paymentToken, Consumer errorHandler,
            Activity activity, boolean sandboxEnabled, ConfigWithoutIntegration.Payments payments,
            ConfigWithoutIntegration.Common common, AsyncRetryScheduler.Canceller canceller, ProductDetails details,
            Either either) {
        client.handleBillingFlowProduct(future, listeners, paymentToken, errorHandler, activity, sandboxEnabled,
                payments, common, canceller, details, either);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Answered on the main thread; the params are not read.
        scheduleOnMainThread(() -> respondToAcknowledgePurchase(listener));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // When closed, the call returns without ever calling the listener.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }
        boolean debugEnabled = getConfig().getCommon().isDebugEnabled();
        StartStopWatch watch = debugEnabled ? new StartStopWatch() : null;
        // With debugging off there is no watch, so no timing is logged for the authentication
        // step.
        Consumer<StartStopWatch> stopWatchTask = watch != null ? (authWatch -> logConsumeAuthTiming(authWatch)) : null;
        FutureUtils.ifCompleted(FutureUtils.flatMapRight(authenticateAsync(stopWatchTask),
                payload -> consumeAuthenticated(params, watch, payload), threadPool.getExecutorService()),
                either -> onConsumeCompleted(watch, listener, params, either),
                threadPool.getExecutorService());
    }

    @Override
    public void endConnection() {
        ExecutorService executorService;
        // The state switch runs under the lock, so concurrent callers see one consistent
        // transition. Only a state that is neither closed nor disconnected is torn down, so a
        // second call leaves the state as it is.
        synchronized (this) {
            IBillingConnectionStatePrivonor state = getBillingConnectionStateInternal();
            if (!state.isClosed() && !state.isDisconnected()) {
                // Managers are shut down before the state becomes Closed, so a caller that sees
                // Closed never finds them still running.
                if (state instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                    BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) state;
                    authenticated.getEventManager().ifPresent(PrivonorEventManager::shutdown);
                    Logger.debug("Shutdown the event manager..");
                    authenticated.getStoreManager().shutdown();
                    Logger.debug("Shutdown the store manager..");
                }
                if (state.isConnected()) {
                    ((BillingConnectionStatePrivonor.IConnected) state).getJWTCache().shutdown();
                }
                setBillingConnectionState(BillingConnectionStatePrivonor.Closed.getInstance());
                // The message reads the state back after the switch, so it names the Closed state.
                Logger.debug("Switched to '" + getBillingConnectionStateInternal() + "'");
            }
            executorService = threadPool.getExecutorService();
        }
        // The pool is stopped outside the lock, so interrupting its workers never happens while
        // this monitor is held. It is shut down on every call, even when the state was already
        // closed or disconnected.
        executorService.shutdownNow();
    }

    @Override
    public void getAuthenticationToken(IAuthenticationTokenCallback callback) {
        // When closed, the callback is never called.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }
        StartStopWatch watch = getConfig().getCommon().isDebugEnabled() ? new StartStopWatch() : null;
        Consumer<StartStopWatch> stopWatchTask = watch != null
                ? (authWatch -> logAuthenticationTokenTiming(authWatch)) : null;
        FutureUtils.ifCompleted(authenticateAsync(stopWatchTask),
                either -> onAuthenticationTokenCompleted(callback, either), threadPool.getExecutorService());
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        scheduleOnMainThread(() -> respondToGetBillingConfig(listener));
    }

    @Override
    public IBillingConnectionState getBillingConnectionState() {
        return getBillingConnectionStateInternal();
    }

    @Override
    public BillingResult isFeatureSupported(@BillingClient.FeatureType String feature) {
        switch (feature) {
            case "subscriptionsUpdate":
                return BillingResultHelper.SUBSCRIPTIONS_UPDATE_UNSUPPORTED;
            case "bbb":
                return BillingResultHelper.INAPP_MESSAGES_UNSUPPORTED;
            case "fff":
                return BillingResultHelper.OK;
            case "ggg":
                return BillingResultHelper.BILLING_CONFIG_UNSUPPORTED;
            case "jjj":
                return BillingResultHelper.ALTERNATE_BILLING_UNSUPPORTED;
            case "priceChangeConfirmation":
                return BillingResultHelper.PRICE_CHANGE_CONFIRMATION_UNSUPPORTED;
            case "subscriptions":
                return BillingResultHelper.SUBSCRIPTIONS_UNSUPPORTED;
            default:
                return BillingResultHelper.UNKNOWN_FEATURE;
        }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowTokenParams params) {
        // This is the only synchronous failure result. OK below means the flow has started, and
        // the outcome arrives through the future and the event listeners.
        if (getBillingConnectionStateInternal().isClosed()) {
            return BillingResultHelper.SERVICE_DISCONNECTED;
        }
        ConfigWithoutIntegration.Common common = getConfig().getCommon();
        ConfigWithoutIntegration.Payments payments = getConfig().getPayments();
        ConfigWithoutIntegration.Payments.EventListeners eventListeners = payments.getEventListeners();
        boolean debugEnabled = common.isDebugEnabled();
        StartStopWatch watch = debugEnabled ? new StartStopWatch() : null;
        boolean sandboxEnabled = common.isSandboxEnabled();
        String paymentToken = params.getPaymentToken();
        Logger.debug("[LaunchBillingFlow] Sandbox: " + sandboxEnabled);
        Supplier cancelledError = () -> billingFlowCancelledError(paymentToken);
        BillingFlowCanceller canceller = params.getCanceller();
        // A flow cancelled before it starts is answered immediately, without authenticating.
        if (canceller != null && canceller.isCancelled()) {
            return ((Error) cancelledError.get()).toBillingResult(1);
        }
        AsyncRetryScheduler.Canceller retryCanceller = (AsyncRetryScheduler.Canceller) Optional.ofNullable(canceller)
                .map(source -> toRetryCanceller(canceller, source)).orElse(null);
        CompletableFuture future = new CompletableFuture<>();
        Consumer errorHandler = (Consumer<Error>) e -> completeBillingFlowWithError(future, e);
        Consumer<StartStopWatch> stopWatchTask = watch != null
                ? (authWatch -> logLaunchBillingFlowAuthTiming(authWatch)) : null;
        // Authentication failures become a left value, so BillingFlowConsumer also handles failed
        // sign-in and can complete the future.
        FutureUtils.ifCompleted(FutureUtils.recoverAsLeft(authenticateAsync(stopWatchTask),
                e -> billingFlowAuthFailed(paymentToken, e), threadPool.getExecutorService()),
                new BillingFlowConsumer(this, future, activity, sandboxEnabled, params, payments, eventListeners,
                errorHandler, paymentToken, common, retryCanceller), threadPool.getExecutorService());
        // Completion handling is attached to the same future that errorHandler and the flow
        // consumer complete.
        FutureUtils.ifCompleted(future,
                either -> onBillingFlowCompleted(watch, cancelledError, eventListeners, either),
                threadPool.getExecutorService());
        return BillingResultHelper.OK;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        // When closed, the listener is never called.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }
        ConfigWithoutIntegration.Common common = getConfig().getCommon();
        boolean debugEnabled = common.isDebugEnabled();
        StartStopWatch watch = debugEnabled ? new StartStopWatch() : null;
        Consumer errorHandler = (Consumer<Error>) e -> onProductDetailsError(listener, e);
        Consumer<StartStopWatch> stopWatchTask = watch != null
                ? (authWatch -> logProductDetailsAuthTiming(authWatch)) : null;
        // Authentication errors are reported through the same listener path as other failed
        // results.
        FutureUtils.voidFold(FutureUtils.recoverAsLeft(authenticateAsync(stopWatchTask),
                e -> productDetailsAuthFailed(params, e), threadPool.getExecutorService()),
                result -> notifyProductDetailsFailed(listener, result),
                payload -> queryProductDetailsAuthenticated(params, common, watch, listener, errorHandler,
                payload), threadPool.getExecutorService());
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        scheduleOnMainThread(() -> respondToQueryPurchaseHistory(listener));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // When closed, the listener is never called.
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }
        boolean debugEnabled = getConfig().getCommon().isDebugEnabled();
        StartStopWatch watch = debugEnabled ? new StartStopWatch() : null;
        Consumer<StartStopWatch> stopWatchTask = watch != null ? (authWatch -> logPurchasesAuthTiming(authWatch)) : null;
        FutureUtils.ifCompleted(FutureUtils.flatMapRight(authenticateAsync(stopWatchTask),
                payload -> queryPurchasesAuthenticated(params, watch, payload),
                threadPool.getExecutorService()),
                either -> onQueryPurchasesCompleted(watch, listener, either),
                threadPool.getExecutorService());
    }

}
