package com.privonor.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

@SuppressWarnings({"WeakerAccess", "unused"})
final class BillingClientImplPrivonor extends IBillingClientImpl {
    // Seam through which the initial authentication runs; the default is
    // AuthenticatorFactory::authenticate.
    @FunctionalInterface
    interface AuthenticationCall {
        CompletableFuture<Either<BillingResult, AuthPayload>> authenticate(
            IAuthentication requester,
            Context context,
            ThreadPool threadPool,
            JWTCache jwtCache
        );
    }

    // One sku with its total quantity after nested bundles have been multiplied out.
    private static final class BundleContentLeaf {
        private final String sku;
        private final int quantity;

        BundleContentLeaf(String sku, int quantity) {
            this.sku = sku;
            this.quantity = quantity;
        }

        static int quantityOf(BundleContentLeaf leaf) {
            return leaf.quantity;
        }

        static String skuOf(BundleContentLeaf leaf) {
            return leaf.sku;
        }
    }

    // Ascending invoice id, so a larger id sorts later.
    private static final Comparator<Server.OrderStatusInfo.Invoice> INVOICES_BY_RECENCY =
        Comparator.comparingLong(Server.OrderStatusInfo.Invoice::getInvoiceId);

    // Invoices are ordered by rankInvoiceOutcome first; ties fall back to ascending invoice id.
    private static final Comparator<Server.OrderStatusInfo.Invoice> INVOICES_BY_OUTCOME_THEN_RECENCY =
        Comparator.comparing((Server.OrderStatusInfo.Invoice invoice) -> rankInvoiceOutcome(invoice))
            .thenComparing(INVOICES_BY_RECENCY);

    private final ThreadPool threadPool;
    private final FocusMonitor focusMonitor;

    private final Config.Integration.Privonor integration;

    // Volatile and replaceable; runAuthentication reads it on each attempt, so retries pick up a
    // swapped implementation.
    volatile AuthenticationCall authenticationCall = AuthenticatorFactory::authenticate;

    // Volatile because shouldStopPagedFetch reads it without the lock held.
    private volatile IBillingConnectionStatePrivonor connectionState = BillingConnectionStatePrivonor.Disconnected.getInstance();

    private final ProductDetailsMemo productDetailsMemo = new ProductDetailsMemo();

    // Math.abs of this negative literal yields the positive value 1881982296, so the request code
    // is never negative.
    private static final int RC_PRIVONOR_PAYMENT = Math.abs(-1881982296);

    BillingClientImplPrivonor(
        Config.Integration.Privonor integration,
        BillingClientImplArgsBase<ConfigWithoutIntegration> base
    ) {
        super(base);

        this.integration = integration;

        threadPool = base.getThreadPool();
        // The cast throws ClassCastException if the application context is not an Application
        // instance.
        focusMonitor = new FocusMonitor((Application) base.getContext().getApplicationContext());
    }

    public static void runLaunchBillingFlow(
        BillingClientImplPrivonor billingClient,
        CompletableFuture mainOverlayCompletion,
        Activity activity,
        boolean billingFlowPreviouslyStarted,
        BillingFlowTokenParams billingFlowTokenParams,
        ConfigWithoutIntegration.Payments payments,
        ConfigWithoutIntegration.Payments.EventListeners eventListeners,
        Consumer watch,
        String nestedBillingFlowTaskName,
        ConfigWithoutIntegration.Common common,
        AsyncRetryScheduler.Canceller callAuthCanceller,
        Either either
    ) {
        billingClient.continueLaunchBillingFlow(
            mainOverlayCompletion,
            activity,
            billingFlowPreviouslyStarted,
            billingFlowTokenParams,
            payments,
            eventListeners,
            watch,
            nestedBillingFlowTaskName,
            common,
            callAuthCanceller,
            either
        );
    }

    public static CompletableFuture runBillingFlowAfterAuth(
        BillingClientImplPrivonor billingClient,
        Activity activity,
        ConfigWithoutIntegration.Payments payments,
        List inventoryManagers,
        BillingFlowParams billingFlowParams,
        ConfigWithoutIntegration.Common common,
        String nestedTaskNameHint,
        StartStopWatch watch,
        AsyncRetryScheduler.Canceller callAuthCanceller,
        AuthPayload authPayload
    ) {
        return billingClient.launchBillingFlowAuthenticated(
            activity,
            payments,
            inventoryManagers,
            billingFlowParams,
            common,
            nestedTaskNameHint,
            watch,
            callAuthCanceller,
            authPayload
        );
    }

    static Config.Integration.Privonor integrationOf(BillingClientImplPrivonor billingClient) {
        return billingClient.integration;
    }

    static ThreadPool threadPoolOf(BillingClientImplPrivonor billingClient) {
        return billingClient.threadPool;
    }

    static int getPaymentRequestCode() {
        return RC_PRIVONOR_PAYMENT;
    }

    static Either toBillingFlowResult(OrderInfo orderInfo, long invoiceId, Maybe bundleDetails) {
        return createBillingFlowResult(orderInfo, invoiceId, bundleDetails);
    }

    static Either toSingleBillingFlowResult(OrderInfo orderInfo, long invoiceId) {
        return createSingleBillingFlowResult(orderInfo, invoiceId);
    }

    private static Either<BillingResult, List<ProductDetails>> assembleQueryProductDetailsResult(
        QueryProductDetailsParams params,
        Map<String, Either<Error, Maybe<FetchedVirtualItem>>> fetchedItems,
        boolean includeBundles,
        boolean includeUnavailable,
        boolean logMissing,
        Function<FetchedVirtualItem, Either<BillingResult, ProductDetails>> productMapper
    ) {
        List productList = params.getProductList();
        return ListUtils.collect(
                productList,
                product -> resolveRequestedProduct(fetchedItems, includeBundles, includeUnavailable, logMissing, productMapper, product)
            )
            .flatMapRight(products -> requireAnyProductFetched(productList, products));
    }

    private CompletableFuture<Either<BillingResult, AuthPayload>> authenticateAsync(
        Consumer<StartStopWatch> watch
    ) {
        // Started before the lock is taken, so the reported time includes waiting for the monitor
        // as well as the authentication itself.
        StartStopWatch selfWatch = watch != null ? new StartStopWatch() : null;
        Config.Integration.Privonor.Authentication authentication = integration.getAuthentication();
        AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
            getConfig().getCommon().getRetryPolicies(),
            RetryPolicies::getAuthenticateRetryProfileOverride,
            RetryProfile::getDefault
        );
        CompletableFuture resultFuture;

        // The state is read and the next step chosen under the same lock that
        // revertToConnectedIfAuthenticated takes, so a concurrent revert cannot interleave with
        // this decision.
        synchronized (this) {
            IBillingConnectionStatePrivonor currentState = getBillingConnectionStateInternal();
            Either stateOrFuture;

            if (currentState instanceof BillingConnectionStatePrivonor.Connected) {
                BillingConnectionStatePrivonor.Connected connected = (BillingConnectionStatePrivonor.Connected) currentState;
                Logger.debug("Performing initial authentication.");

                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture = FutureUtils.runWithRetry(
                    () -> runAuthentication(authentication, connected),
                    retryPolicy,
                    threadPool.getExecutorService()
                );

                Optional<Config.Integration.Privonor.Events> eventsOpt = Optional.ofNullable(integration.getEvents());
                PrivonorEventManager eventManager;
                PrivonorPurchaseManager purchaseManager;

                // When events are configured, purchases arrive through the event manager;
                // otherwise they are queried from the inventory in pages.
                if (eventsOpt.isPresent()) {
                    Config.Integration.Privonor.Events events = eventsOpt.get();
                    Logger.debug(
                        "Created an event manager:\n\tDefaultQueryPeriod=%s\n\tQueryPeriodWhenExpecting=%s\n\tHandleExternalFreePurchases=%s\n\tHasCustomListener=%s",
                        events.getDefaultQueryPeriod() != null
                            ? events.getDefaultQueryPeriod().getPeriodMillis() + "ms"
                            : "off",
                        events.getQueryProfileIfExpectingPurchases() != null
                            ? StringUtils.format(
                                "%dms (timeout=%dms max_tick_count=%s)",
                                Long.valueOf(events.getQueryProfileIfExpectingPurchases().getPeriod().getPeriodMillis()),
                                Long.valueOf(events.getQueryProfileIfExpectingPurchases().getTimeoutMillis()),
                                events.getQueryProfileIfExpectingPurchases().getMaxTickCount() > 0L
                                    ? Long.valueOf(events.getQueryProfileIfExpectingPurchases().getMaxTickCount())
                                    : "n/a"
                            )
                            : "off",
                        events.isExternalFreePurchaseHandlingEnabled() ? "yes" : "no",
                        Boolean.valueOf(events.getEventListener() != null)
                    );

                    eventManager = new PrivonorEventManager(getConfig().getCommon(), focusMonitor, threadPool);

                    // Without a default query period no infinite profile is applied, which the log
                    // above reports as "off".
                    if (events.getDefaultQueryPeriod() != null) {
                        eventManager.applyQueryProfile(
                            "__internal_default_query_profile__",
                            EventQueryProfile.createInfinite(events.getDefaultQueryPeriod())
                        );
                    }

                    PrivonorPurchaseManagerEvents eventsPurchaseManager = new PrivonorPurchaseManagerEvents(
                        events,
                        eventManager,
                        AppContext.of(getContext()),
                        connected.getJWTCache(),
                        update -> onPurchasesUpdateReceived(update)
                    );

                    // A listener is attached only when one is configured; if it returns no result,
                    // dispatchEventToListener falls back to CONSUME.
                    if (events.getEventListener() != null) {
                        eventManager.addListener(event -> dispatchEventToListener(events, event));
                    }

                    purchaseManager = eventsPurchaseManager;
                } else {
                    PrivonorPurchaseManagerInventory inventoryPurchaseManager = new PrivonorPurchaseManagerInventory(
                        50,
                        getConfig().getCommon().isCollapseRestoredMultiUnitPurchases(),
                        (offset, limit, taskName) -> shouldStopPagedFetch(offset, limit, taskName),
                        new PrivonorInventoryManager(
                            integration.getAuthentication().getProjectId(),
                            makeStoreAnalytics(getConfig().getAnalytics())
                        )
                    );
                    // In inventory mode the authenticated state carries a null event manager, so
                    // code reading it from that state has to allow for null.
                    eventManager = null;
                    purchaseManager = inventoryPurchaseManager;
                }

                Logger.debug("Purchase query manager: " + purchaseManager.getClass().getSimpleName());

                // Failures of the initial authentication go through onAuthenticationFailed, which
                // schedules a revert to Connected while still passing the failure on to whoever
                // awaits the future.
                stateOrFuture = Either.right(new BillingConnectionStatePrivonor.Authenticated(
                    connected,
                    FutureUtils.mapLeft(
                        authFuture,
                        (BillingResult result) -> onAuthenticationFailed(result),
                        threadPool.getExecutorService()
                    ),
                    eventManager,
                    purchaseManager,
                    new PrivonorStoreManager(
                        integration.getAuthentication().getProjectId(),
                        makeStoreAnalytics(getConfig().getAnalytics()),
                        (Long) getConfig().getCommon().getProductCacheTtlMillis().orElse(null)
                    )
                ));
            } else if (currentState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) currentState;
                Logger.debug("Already authenticated, re-using current state (or re-authenticating if needed)");

                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture = authenticated.getAuthFuture();

                // A finished auth future is chained into a re-authentication only on success; a
                // failed result passes through flatMapRight unchanged and is not retried here.
                if (authFuture.isDone()) {
                    stateOrFuture = Either.right(authenticated.withAuthFutureI(FutureUtils.flatMapRight(
                        authFuture,
                        (AuthPayload payload) -> reauthenticateWithRetry(retryPolicy, payload),
                        threadPool.getExecutorService()
                    )));
                } else {
                    // While the earlier authentication is still running, its future is returned as
                    // is, so concurrent callers share one attempt instead of starting a second.
                    stateOrFuture = Either.left(authFuture);
                }
            } else {
                // Any state other than Connected or authenticated (for example Disconnected)
                // yields an already-completed failure and leaves the connection state untouched.
                stateOrFuture = Either.left(FutureUtils.completedAsLeft(BillingResult.forWrongState(
                    "Authentication",
                    BillingConnectionStatePrivonor.Connected.getStaticName(),
                    currentState
                )));
            }

            // A Left is already the future to return; only a Right, a newly built authenticated
            // state, goes through finishAuthenticationAsync.
            resultFuture = (CompletableFuture) stateOrFuture.getLeftOr(
                (Function<BillingConnectionStatePrivonor.IAuthenticated, CompletableFuture>) authenticatedState ->
                    finishAuthenticationAsync(watch, authentication, authenticatedState)
            );

            // Timing is reported only when the caller passed a watch; otherwise the future is
            // returned without the extra mapping step.
            if (watch != null) {
                resultFuture = FutureUtils.map(
                    resultFuture,
                    (Either authResult) -> reportAuthenticationTime(watch, selfWatch, authResult),
                    threadPool.getExecutorService()
                );
            }
        }

        return resultFuture;
    }

    static CompletableFuture queryOrderStatus(
        OrderInfo orderInfo,
        Long invoiceId,
        boolean isPolling,
        boolean logExtendedInfo,
        PrivonorPurchaseManager.IBundleContentResolver contentResolver,
        AsyncRetryScheduler.RetryPolicy retryPolicy,
        AsyncRetryScheduler.Canceller canceller,
        ThreadPool threadPool
    ) {
        return queryOrderStatusAsync(
            orderInfo,
            invoiceId,
            isPolling,
            logExtendedInfo,
            contentResolver,
            retryPolicy,
            canceller,
            threadPool
        );
    }

    static CompletableFuture fetchBundleContentsAsync(
        PrivonorStoreManager storeManager,
        ConfigWithoutIntegration.Common common,
        NonEmptyString sku,
        ThreadPool threadPool
    ) {
        return resolveBundleContentsAsync(storeManager, common, sku, threadPool);
    }

    // Returns true when the paged fetch must stop because the client is no longer authenticated.
    private static boolean checkIfAuthenticatedForPagedFetcher(
        int offset,
        int limit,
        IBillingConnectionStatePrivonor connectionState,
        String taskName
    ) {
        if (!connectionState.isAuthenticated()) {
            Logger.verbose(
                "[%s] Stopping the fetching process due to the connection state not being '%s' anymore",
                taskName,
                BillingConnectionStatePrivonor.Authenticated.getStaticName()
            );
            return true;
        }
        return false;
    }

    private static Either<BillingResult, List<Purchase>> createBillingFlowResult(
        OrderInfo orderInfo,
        long invoiceId,
        Maybe<ProductDetails.BundleDetails> bundleDetails
    ) {
        return bundleDetails.fold(
            details -> billingFlowResultWithBundle(orderInfo, invoiceId, details),
            () -> billingFlowResultWithoutBundle(orderInfo, invoiceId)
        );
    }

    private static Either<BillingResult, List<Purchase>> createBundleBillingFlowResult(
        OrderInfo orderInfo,
        long invoiceId,
        ProductDetails.BundleDetails bundleDetails
    ) {
        // Quantities are multiplied down the bundle tree, starting from the ordered quantity.
        // Example: ordering 2 of a bundle holding 3 of A and 1 nested bundle of 2 B gives leaves
        // A=6 and B=4.
        List<BundleContentLeaf> leaves = flattenBundleContents(bundleDetails.getContents(), orderInfo.quantity);

        // An empty flattening result is reported as an error, never as a successful grant with no
        // purchases.
        if (leaves.isEmpty()) {
            return Either.left(Error.of(
                "Bundle resolved to no content to grant (sku=%s order_id=%d)",
                orderInfo.skuNe,
                Long.valueOf(orderInfo.orderId)
            ).toBillingResult());
        }

        // Every leaf purchase of one bundle order shares this signature and the single timestamp
        // taken below.
        UUID signature = Purchase.generateSignature(invoiceId, orderInfo.orderId);

        if (signature == null) {
            return Either.left(Error.of(
                "Failed to generate a signature for a bundle payment result (sku=%s invoice_id=%d order_id=%d)",
                orderInfo.skuNe,
                Long.valueOf(invoiceId),
                Long.valueOf(orderInfo.orderId)
            ).toBillingResult());
        }

        long currentTimeMillis = System.currentTimeMillis();

        // Collection stops at the first leaf that fails to become a purchase, so the order yields
        // either every leaf purchase or an error.
        return ListUtils.collect(
            leaves,
            leaf -> createBundleLeafPurchase(orderInfo, currentTimeMillis, signature, invoiceId, leaf)
        );
    }

    private static CompletableFuture<Either<BillingResult, OrderInfo>> createOrderAsync(
        BillingFlowParams billingFlowParams,
        BillingFlowParams.ProductDetailsParams productDetailsParams,
        Integer requestCode,
        Context context,
        AuthenticatorWithToken authenticatorWithToken,
        ConfigWithoutIntegration.Common common,
        ConfigWithoutIntegration.Payments payments,
        ConfigWithoutIntegration.Payments.Activity activity,
        PrivonorStoreManager storeManager,
        ThreadPool threadPool,
        String taskName,
        Consumer<StartStopWatch> watch
    ) {
        StartStopWatch selfWatch = watch != null ? new StartStopWatch() : null;
        // Callers get this future, not the one from runAsync; CreateOrderTask has to complete it
        // itself, including through onFailure when something is thrown.
        CompletableFuture<Either<BillingResult, OrderInfo>> future = new CompletableFuture<>();
        ProductDetails productDetails = productDetailsParams.getProductDetails();

        Function<Throwable, Error> toError = e -> toCreateOrderError(productDetails, e);
        Consumer<Throwable> onFailure = e -> failCreateOrder(toError, future, e);

        CompletableFuture.runAsync(
            new CreateOrderTask(
                productDetails,
                context,
                payments,
                taskName,
                common,
                billingFlowParams,
                activity,
                requestCode,
                storeManager,
                threadPool,
                toError,
                future,
                watch,
                selfWatch,
                onFailure
            ),
            threadPool.getExecutorService()
        );

        return future;
    }

    private static Either<BillingResult, List<Purchase>> createSingleBillingFlowResult(
        OrderInfo orderInfo,
        long invoiceId
    ) {
        // A null signature and any exception thrown while building the purchase both end up in the
        // same error result, which carries the sku, quantity and both ids.
        try {
            UUID signature = Purchase.generateSignature(invoiceId, orderInfo.orderId);

            if (signature == null) {
                throw new Exception("Failed to generate a signature for a payment result");
            }

            // A single purchase is wrapped into a one-element list so bundle and single results
            // share the same shape.
            return Purchase.createForPrivonor(
                orderInfo.skuNe,
                orderInfo.quantity,
                Purchase.Origin.LIVE,
                System.currentTimeMillis(),
                signature,
                invoiceId,
                orderInfo.orderId,
                orderInfo.developerPayload,
                orderInfo.externalTransactionId,
                orderInfo.obfuscatedAccountId,
                orderInfo.obfuscatedProfileId,
                null,
                null
            ).mapRight(Collections::singletonList);
        } catch (Exception e) {
            return Either.left(Error.of(
                "Failed to create a payment result (sku=%s quantity=%d invoice_id=%d order_id=%d):\n  %s",
                orderInfo.skuNe,
                Integer.valueOf(orderInfo.quantity),
                Long.valueOf(invoiceId),
                Long.valueOf(orderInfo.orderId),
                e.getMessage()
            ).toBillingResult());
        }
    }

    private static CompletableFuture<Map<String, Either<Error, Maybe<FetchedVirtualItem>>>> fetchVirtualItemsBySkusAsync(
        PrivonorStoreManager storeManager,
        ConfigWithoutIntegration.Common common,
        Set<String> skus,
        ThreadPool threadPool,
        Consumer<StartStopWatch> watch
    ) {
        // The configured locale override wins; fallbackLocale is consulted only when it is absent.
        Optional locale = OptionalUtils.or(common.getLocaleOverride(), () -> fallbackLocale(common));
        // The per-request item count is clamped to 1..50: unset gives 50, 0 gives 1, 200 gives 50.
        int maxItemsPerRequest = Math.max(
            1,
            Math.min(50, ((Integer) common.getMaxItemsPerProductRequest().orElse(Integer.valueOf(50))).intValue())
        );
        // Defaults to 0 when no parallel-request limit is configured.
        int maxParallelRequests = (Integer) common.getMaxParallelProductRequests().orElse(0);

        return storeManager.queryVirtualItemsBySkusAsync(
            skus,
            (String) locale.map((Function<LocaleInfo, String>) info -> localeCodeOf(info)).orElse(null),
            (String) locale.map((Function<LocaleInfo, String>) info -> localeRegionOf(info)).orElse(null),
            common.isFetchPersonalizedProductsOnly(),
            common.isUseGeoLocaleOnProductQuery(),
            maxItemsPerRequest,
            maxParallelRequests,
            AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                common.getRetryPolicies(),
                RetryPolicies::getQueryProductsRetryProfileOverride,
                RetryProfile::getDefault
            ),
            threadPool.getExecutorService(),
            watch
        );
    }

    // Nested bundles are expanded recursively, multiplying the quantities along the way.
    private static List<BundleContentLeaf> flattenBundleContents(
        List<ProductDetails.ContentItem> contents,
        int multiplier
    ) {
        List<BundleContentLeaf> leaves = new ArrayList<>();

        for (ProductDetails.ContentItem item : contents) {
            int quantity = item.getQuantity() * multiplier;

            // A BUNDLE item with no contents is not expanded; it becomes a leaf under its own sku.
            if (item.getType() == ProductDetails.ContentItem.Type.BUNDLE && !item.getContents().isEmpty()) {
                leaves.addAll(flattenBundleContents(item.getContents(), quantity));
                continue;
            }

            leaves.add(new BundleContentLeaf(item.getSku(), quantity));
        }

        return leaves;
    }

    private IBillingConnectionStatePrivonor getBillingConnectionStateInternal() {
        return connectionState;
    }

    private static Either<BillingResult, AuthPayload> initPrivonor(
        AuthPayload.WithNewToken authToken,
        ConfigWithoutIntegration.Analytics analytics,
        Consumer<StartStopWatch> watch
    ) {
        StartStopWatch selfWatch = watch != null ? new StartStopWatch() : null;

        // If analytics setup throws, authentication fails with a Left and the watch is not
        // reported.
        try {
            initPrivonorAnalytics(analytics);
        } catch (Exception e) {
            return Either.left(Error.of(e, "Failed to initialize Privonor subsystems").toBillingResult());
        }
        Logger.verbose("Initialized Privonor subsystems.");

        if (watch != null) {
            watch.accept(selfWatch);
        }

        return Either.right(authToken);
    }

    // The same four analytics values are pushed into both the login and the payments modules so
    // they report identically.
    private static void initPrivonorAnalytics(ConfigWithoutIntegration.Analytics analytics) {
        final PrivonorApiAnalytics privonorApiAnalytics = makeStoreAnalytics(analytics);

        final String sdk = privonorApiAnalytics.getSdk();
        final String sdkVersion = privonorApiAnalytics.getSdkVersion();
        final String gameEngine = privonorApiAnalytics.getGameEngine();
        final String gameEngineVersion = privonorApiAnalytics.getGameEngineVersion();

        com.privonor.android.login.util.AnalyticsUtils.setSdk(sdk);
        com.privonor.android.login.util.AnalyticsUtils.setSdkVersion(sdkVersion);
        com.privonor.android.login.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.login.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);

        com.privonor.android.payments.util.AnalyticsUtils.setSdk(sdk);
        com.privonor.android.payments.util.AnalyticsUtils.setSdkVersion(sdkVersion);
        com.privonor.android.payments.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.payments.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);
    }

    // Acknowledgement is not offered by this client; the listener is always answered synchronously
    // with NOT_SUPPORTED.
    private static void acknowledgePurchaseNotSupported(AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(BillingResultHelper.NOT_SUPPORTED);
    }

    private static Either resolveRequestedProduct(
        Map fetchedItems,
        boolean includeBundles,
        boolean includeUnavailable,
        boolean logMissing,
        Function productMapper,
        QueryProductDetailsParams.Product product
    ) {
        return resolveProduct(product, fetchedItems, includeBundles, includeUnavailable, logMissing, productMapper);
    }

    private static Either requireAnyProductFetched(List requestedProducts, List products) {
        // Only a completely empty result counts as a failure, and its message lists every
        // requested product id.
        return products.isEmpty()
            ? Either.left(Error.of(
                "No requested products could be fetched [%s]",
                ListUtils.reduceToString(requestedProducts, QueryProductDetailsParams.Product::getProductId)
            ).toBillingResult(4))
            : Either.right(products);
    }

    private CompletableFuture<Either<BillingResult, AuthPayload>> runAuthentication(
        Config.Integration.Privonor.Authentication authentication,
        BillingConnectionStatePrivonor.Connected connected
    ) {
        return authenticationCall.authenticate(authentication, getContext(), threadPool, connected.getJWTCache());
    }

    private void notifyPurchasesUpdated(List<Purchase> purchases) {
        getListener().onPurchasesUpdated(BillingResultHelper.OK, purchases);
    }

    private void schedulePurchasesUpdated(List<Purchase> purchases) {
        MainThreadScheduler.schedule(() -> notifyPurchasesUpdated(purchases));
    }

    // Errors are only logged and never reach the purchases listener; successful updates are
    // delivered on the main thread with an OK result.
    private void onPurchasesUpdateReceived(Either update) {
        update.voidFold(
            (Consumer<Error>) Logger::error,
            (Consumer<List>) purchases -> schedulePurchasesUpdated(purchases)
        );
    }

    private static PrivonorEventManager.ListenerResult defaultEventListenerResult() {
        return PrivonorEventManager.ListenerResult.CONSUME;
    }

    private static Optional dispatchEventToListener(Config.Integration.Privonor.Events events, PrivonorEvent event) {
        return OptionalUtils.of(events.getEventListener().onEvent(event), () -> defaultEventListenerResult());
    }

    private boolean shouldStopPagedFetch(int offset, int limit, String taskName) {
        return checkIfAuthenticatedForPagedFetcher(offset, limit, getBillingConnectionStateInternal(), taskName);
    }

    // Reverts only if the state is still authenticated when this runs, so a state that has since
    // moved elsewhere is left unchanged.
    private void revertToConnectedIfAuthenticated() {
        synchronized (this) {
            if (getBillingConnectionStateInternal().isAuthenticated()) {
                setBillingConnectionState(
                    ((BillingConnectionStatePrivonor.IAuthenticated) getBillingConnectionStateInternal()).toConnected()
                );
            }
        }
    }

    private BillingResult onAuthenticationFailed(BillingResult result) {
        Logger.errorD("Authentication failed: " + result.toString());
        // The revert is posted to the main thread; the same result is returned so the failure
        // still propagates through the mapped future.
        scheduleOnMainThread(() -> revertToConnectedIfAuthenticated());
        return result;
    }

    private CompletableFuture reauthenticate(AuthPayload payload) {
        return payload.authenticatorWithToken.reauthenticate(getContext(), threadPool);
    }

    // Each retry attempt calls reauthenticate again with the same payload and its authenticator.
    private CompletableFuture reauthenticateWithRetry(AsyncRetryScheduler.RetryPolicy retryPolicy, AuthPayload payload) {
        return FutureUtils.runWithRetry(
            () -> reauthenticate(payload),
            retryPolicy,
            threadPool.getExecutorService()
        );
    }

    private static void logVerbose(String message) {
        Logger.verbose(message);
    }

    private static void logAuthenticationInitialized(StartStopWatch watch) {
        watch.stop("[Authentication] Initialized Privonor", message -> logVerbose(message));
    }

    private static Either startEventManager(
        Config.Integration.Privonor.Authentication authentication,
        AuthPayload authenticationPayload,
        PrivonorEventManager eventManager
    ) {
        // Starts the event manager with the project id and the current token; a start failure
        // becomes a BillingResult.
        return eventManager.start(authentication.getProjectId(), authenticationPayload.authenticatorWithToken.authToken)
            .mapLeft(Error::toBillingResult);
    }
}
