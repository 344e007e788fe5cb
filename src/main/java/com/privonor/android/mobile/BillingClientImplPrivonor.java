/*
 * Implements the billing client over an order-and-invoice payment backend: connection setup,
 * authentication, product and purchase queries, consumption, validation and two payment flows.
 * Most request methods first call authenticateAsync, which moves the shared connectionState from
 * Connected into an authenticated state. That state holds the auth future, the purchase manager,
 * the optional event manager and the store manager, and the request's work is then chained on the
 * ThreadPool executor. Both payment flows open a ProxyActivity, start the payments activity for a
 * result, and on close confirm the outcome by polling order or invoice status with retries before
 * building Purchase objects. Each write to the state happens inside a synchronized(this) block,
 * and most listener callbacks are posted to the main thread and dropped once the client is closed.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import com.privonor.android.payments.CustomDomainConfig;
import com.privonor.android.payments.PayStationDomainConfig;
import com.privonor.android.payments.XPayments;
import com.privonor.android.payments.caching.PayStationCache;
import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;
import com.privonor.android.payments.ui.ActivityOrientationLock;
import com.privonor.android.payments.ui.utils.NavigationEvent;
import com.privonor.android.payments.ui.utils.NavigationEventManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Instances are single-use: after endConnection has moved the state to Closed and shut the
 * executor down, startConnection only reports SERVICE_DISCONNECTED and most request methods return
 * without calling their listener.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
final class BillingClientImplPrivonor extends IBillingClientImpl {
    // Produces the first auth payload for a Connected state. The volatile field authenticationCall
    // points to an implementation, AuthenticatorFactory::authenticate by default, and
    // runAuthentication invokes it on every retry attempt with the Connected state's JWT cache and
    // this client's thread pool.
    @FunctionalInterface
    interface AuthenticationCall {
        CompletableFuture<Either<BillingResult, AuthPayload>> authenticate(
            IAuthentication requester,
            Context context,
            ThreadPool threadPool,
            JWTCache jwtCache
        );
    }


    // One grantable item after a bundle has been flattened: the SKU exactly as written in the
    // bundle contents, which may be blank and is only checked later in createBundleLeafResult, and
    // the quantity already multiplied by every enclosing quantity.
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


    // Orders invoices by invoice id alone, so max() picks the highest id. evaluateOrderStatus uses
    // it to log the last known status, and it breaks ties in the outcome comparator below.
    private static final Comparator<Server.OrderStatusInfo.Invoice> INVOICES_BY_RECENCY =
        Comparator.comparingLong(Server.OrderStatusInfo.Invoice::getInvoiceId);


    // Invoices are ordered by isInvoiceDone first; ties fall back to ascending invoice id.
    private static final Comparator<Server.OrderStatusInfo.Invoice> INVOICES_BY_OUTCOME_THEN_RECENCY =
        Comparator.comparing((Server.OrderStatusInfo.Invoice invoice) -> isInvoiceDone(invoice))
            .thenComparing(INVOICES_BY_RECENCY);


    // Executor for every continuation chained in this class. endConnection calls shutdownNow on
    // it, and no stage queued on it runs after that.
    private final ThreadPool threadPool;

    // Built once from the application context and handed to each PrivonorEventManager that
    // authenticateAsync creates.
    private final FocusMonitor focusMonitor;


    // Supplies the project id used by the store, inventory and event managers, and the optional
    // events config that decides which purchase manager authenticateAsync builds.
    private final Config.Integration.Privonor integration;


    // Volatile, so a replacement assigned from another thread is seen by the next
    // runAuthentication call. It is package-private and non-final, so code in the same package can
    // reassign it.
    volatile AuthenticationCall authenticationCall = AuthenticatorFactory::authenticate;


    // The client's lifecycle state: Disconnected, Connecting, Connected, an authenticated state,
    // or Closed. Every assignment in this class goes through setBillingConnectionState while the
    // lock on this is held. Volatile lets the unlocked reads, such as the isClosed checks and
    // ifNotClosed guards, see the newest value.
    private volatile IBillingConnectionStatePrivonor connectionState = BillingConnectionStatePrivonor.Disconnected.getInstance();


    // Its getOrBuild is the mapper from a fetched virtual item to ProductDetails in
    // onVirtualItemsFetched. One memo lives for the whole client, so it spans all product queries.
    private final ProductDetailsMemo productDetailsMemo = new ProductDetailsMemo();


    // Request code for the payments activity; Math.abs keeps it positive. Both flows compare
    // result.getRequestCode() with it to tell their payment result from any other result the proxy
    // activity reports.
    private static final int RC_PRIVONOR_PAYMENT = Math.abs(-1881982296);


    // Keeps the integration config and takes the thread pool from base. The application context is
    // cast to Application for FocusMonitor, so a context whose application context is not an
    // Application throws ClassCastException here.
    BillingClientImplPrivonor(
        Config.Integration.Privonor integration,
        BillingClientImplArgsBase<ConfigWithoutIntegration> base
    ) {
        super(base);

        this.integration = integration;

        threadPool = base.getThreadPool();
        focusMonitor = new FocusMonitor((Application) base.getContext().getApplicationContext());
    }


    // Static entry point for the token flow that forwards every argument, in order, to
    // launchOnMainThread, which continues on the main thread with the auth result in either.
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
        billingClient.launchOnMainThread(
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


    // Static entry point that forwards to launchBillingFlowAuthenticated with the payload of a
    // successful authentication; the returned future carries the created order or a failure.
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


    // Static forward to createBillingFlowResult: present bundle details give one purchase per
    // flattened content item, absent ones a single purchase for the ordered SKU.
    static Either toBillingFlowResult(OrderInfo orderInfo, long invoiceId, Maybe bundleDetails) {
        return createBillingFlowResult(orderInfo, invoiceId, bundleDetails);
    }


    static Either toSingleBillingFlowResult(OrderInfo orderInfo, long invoiceId) {
        return createSingleBillingFlowResult(orderInfo, invoiceId);
    }


    // Resolves each requested product against the per-SKU fetch results, combines them with
    // ListUtils.collect, and fails with code 4 when the collected list is empty. The three flags
    // travel by position: in resolveProduct they become skipUnavailable, includeBundles and
    // includeVirtualCurrency. With onVirtualItemsFetched's arguments they therefore mean skip
    // non-existent products, allow bundles as inapp, and allow virtual currency as inapp.
    private static Either<BillingResult, List<ProductDetails>> assembleQueryProductDetailsResult(
        QueryProductDetailsParams params,
        Map<String, Either<Error, Maybe<FetchedVirtualItem>>> fetchedItems,
        boolean includeBundles,
        boolean includeUnavailable,
        boolean logMissing,
        Function<FetchedVirtualItem, Either<BillingResult, ProductDetails>> productMapper
    ) {
        List<QueryProductDetailsParams.Product> productList = params.getProductList();
        return ListUtils.<QueryProductDetailsParams.Product, BillingResult, ProductDetails>collect(
                productList,
                product -> resolveRequestedProduct(fetchedItems, includeBundles, includeUnavailable, logMissing, productMapper, product)
            )
            .flatMapRight(products -> requireAnyProductFetched(productList, (List) products));
    }


    // Returns the auth future that request methods chain on, reusing or rebuilding the
    // authenticated state. From Connected it starts a retried first authentication and builds the
    // managers. From an authenticated state whose future is done it chains a retried
    // reauthenticate onto that future. A future still running is returned as it is, so concurrent
    // callers share one attempt. Any other state yields a completed wrong-state failure. Only a
    // newly built state passes through authenticateAsyncStep, which stores it.
    private CompletableFuture<Either<BillingResult, AuthPayload>> authenticateAsync(
        Consumer<StartStopWatch> watch
    ) {
        // Started before any work so its elapsed time covers the whole call; it is handed to watch
        // only when the final result arrives.
        StartStopWatch selfWatch = watch != null ? new StartStopWatch() : null;
        Config.Integration.Privonor.Authentication authentication = integration.getAuthentication();
        // Takes the authenticate override from the configured retry policies when there is one,
        // otherwise the default profile. The same policy drives the first authentication and every
        // reauthentication below.
        AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
            getConfig().getCommon().getRetryPolicies(),
            RetryPolicies::getAuthenticateRetryProfileOverride,
            RetryProfile::getDefault
        );
        CompletableFuture resultFuture;

        // The state is inspected and its replacement stored within one locked section. Two callers
        // therefore cannot both see Connected and build two sets of managers and two first
        // authentications.
        synchronized (this) {
            IBillingConnectionStatePrivonor currentState = getBillingConnectionStateInternal();
            Either stateOrFuture;

            if (currentState instanceof BillingConnectionStatePrivonor.Connected) {
                BillingConnectionStatePrivonor.Connected connected = (BillingConnectionStatePrivonor.Connected) currentState;
                Logger.debug("Performing initial authentication.");

                // Retries the pluggable AuthenticationCall under the policy on the executor. Each
                // attempt receives the Connected state's JWT cache.
                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture = FutureUtils.runWithRetry(
                    () -> runAuthentication(authentication, connected),
                    retryPolicy,
                    threadPool.getExecutorService()
                );

                // An events config selects the event-driven purchase manager. Without one, the
                // inventory-based manager is built and eventManager stays null, which the
                // authenticated state turns into an absent event manager.
                Optional<Config.Integration.Privonor.Events> eventsOpt = Optional.ofNullable(integration.getEvents());
                PrivonorEventManager eventManager;
                PrivonorPurchaseManager purchaseManager;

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

                    // The default query profile is registered only when a default period is
                    // configured. It never ends and is stored under an internal key, alongside any
                    // profiles added later.
                    if (events.getDefaultQueryPeriod() != null) {
                        eventManager.applyQueryProfile(
                            "__internal_default_query_profile__",
                            EventQueryProfile.createInfinite(events.getDefaultQueryPeriod())
                        );
                    }

                    // Purchase updates pushed through events reach onPurchasesUpdateReceived.
                    // Errors there are only logged; purchases go to the client listener with OK on
                    // the main thread.
                    PrivonorPurchaseManagerEvents eventsPurchaseManager = new PrivonorPurchaseManagerEvents(
                        events,
                        eventManager,
                        AppContext.of(getContext()),
                        connected.getJWTCache(),
                        update -> onPurchasesUpdateReceived(update)
                    );

                    // The developer's event listener is attached only when configured;
                    // dispatchEventToListener calls it for each event.
                    if (events.getEventListener() != null) {
                        eventManager.addListener(event -> dispatchEventToListener(events, event));
                    }

                    purchaseManager = eventsPurchaseManager;
                } else {
                    // The page-stop predicate is shouldStopPagedFetch, which reads the live state
                    // on every call. A paged fetch therefore halts as soon as the client leaves
                    // the authenticated state, even mid-query.
                    PrivonorPurchaseManagerInventory inventoryPurchaseManager = new PrivonorPurchaseManagerInventory(
                        50,
                        getConfig().getCommon().isCollapseRestoredMultiUnitPurchases(),
                        (offset, limit, taskName) -> shouldStopPagedFetch(offset, limit, taskName),
                        new PrivonorInventoryManager(
                            integration.getAuthentication().getProjectId(),
                            makeStoreAnalytics(getConfig().getAnalytics())
                        )
                    );
                    eventManager = null;
                    purchaseManager = inventoryPurchaseManager;
                }

                Logger.debug("Purchase query manager: " + purchaseManager.getClass().getSimpleName());

                // The new state wraps the Connected state so toConnected can return to it later.
                // Its auth future is mapped so that a failure also runs onAuthenticationFailed,
                // which schedules that return. The store manager gets the configured product cache
                // TTL, or null when none is set.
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

                // A done future may hold success or failure. flatMapRight reauthenticates only on
                // success, so a stored failure passes through unchanged. When that failure came
                // from a first authentication, onAuthenticationFailed has already scheduled the
                // return to Connected, after which the next call starts over.
                if (authFuture.isDone()) {
                    stateOrFuture = Either.right(authenticated.withAuthFutureI(FutureUtils.flatMapRight(
                        authFuture,
                        (AuthPayload payload) -> reauthenticateWithRetry(retryPolicy, payload),
                        threadPool.getExecutorService()
                    )));
                } else {
                    // Still running: the caller gets the very future of the attempt in progress.
                    // No new attempt starts and the state is not replaced.
                    stateOrFuture = Either.left(authFuture);
                }
            } else {
                // Disconnected, Connecting or Closed: a completed Left that names Connected as the
                // state this operation needs.
                stateOrFuture = Either.left(FutureUtils.completedAsLeft(BillingResult.forWrongState(
                    "Authentication",
                    BillingConnectionStatePrivonor.Connected.getStaticName(),
                    currentState
                )));
            }

            // A Left is already the future to return; only a Right, a newly built authenticated
            // state, goes through authenticateAsyncStep.
            resultFuture = (CompletableFuture) stateOrFuture.getLeftOr(
                (Function<BillingConnectionStatePrivonor.IAuthenticated, CompletableFuture>) authenticatedState ->
                    authenticateAsyncStep(watch, authentication, authenticatedState)
            );

            // The caller's watch is stopped only after the whole chain has completed, including
            // authenticateAsyncStep's setup for a new token.
            if (watch != null) {
                resultFuture = FutureUtils.map(
                    resultFuture,
                    (Either authResult) -> acceptWatchAndReturn(watch, selfWatch, authResult),
                    threadPool.getExecutorService()
                );
            }
        }

        return resultFuture;
    }


    // Static forward to queryOrderStatusAsync, used by the payment listener in openPaymentForOrder
    // when a result has to be checked with the server.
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


    // Static forward to resolveBundleContentsAsync, used by the bundle resolver built when a
    // payment activity closes.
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
        // Only the connection state decides. offset and limit are not consulted, and taskName only
        // labels the log line.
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


    // Bundle details present: createBundleFlowResult grants the bundle's contents. Absent:
    // createSingleFlowResult grants the ordered SKU itself.
    private static Either<BillingResult, List<Purchase>> createBillingFlowResult(
        OrderInfo orderInfo,
        long invoiceId,
        Maybe<ProductDetails.BundleDetails> bundleDetails
    ) {
        return bundleDetails.fold(
            details -> createBundleFlowResult(orderInfo, invoiceId, details),
            () -> createSingleFlowResult(orderInfo, invoiceId)
        );
    }


    private static Either<BillingResult, List<Purchase>> createBundleBillingFlowResult(
        OrderInfo orderInfo,
        long invoiceId,
        ProductDetails.BundleDetails bundleDetails
    ) {
        // The order quantity is the outermost multiplier. Ordering 2 of a bundle that lists 3 of
        // item A yields a leaf A with quantity 6.
        List<BundleContentLeaf> leaves = flattenBundleContents(bundleDetails.getContents(), orderInfo.quantity);

        // A bundle that flattens to nothing would grant nothing, so it fails with its SKU and
        // order id instead of returning an empty purchase list.
        if (leaves.isEmpty()) {
            return Either.left(Error.of(
                "Bundle resolved to no content to grant (sku=%s order_id=%d)",
                orderInfo.skuNe,
                Long.valueOf(orderInfo.orderId)
            ).toBillingResult());
        }

        // One signature, derived from the invoice and order ids, is shared by every purchase of
        // the bundle, as is the timestamp taken next.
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

        // Each leaf becomes its own LIVE purchase through createBundleLeafResult. A blank leaf SKU
        // produces a Left carrying blankBundleSkuError, and ListUtils.collect combines the
        // per-leaf results.
        return ListUtils.collect(
            leaves,
            leaf -> createBundleLeafResult(orderInfo, currentTimeMillis, signature, invoiceId, leaf)
        );
    }


    // Runs CreateOrderTask on the executor and returns a future that the task completes. onFailure
    // turns a throwable into a gave-up error for this SKU, logs it and completes the future as a
    // Left. selfWatch exists only when the caller supplied watch.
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
        CompletableFuture<Either<BillingResult, OrderInfo>> future = new CompletableFuture<>();
        ProductDetails productDetails = productDetailsParams.getProductDetails();

        Function<Throwable, Error> toError = e -> gaveUpOrderError(productDetails, e);
        Consumer<Throwable> onFailure = e -> completeOrderFailure(toError, future, e);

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


    // Builds one LIVE purchase for the ordered SKU and quantity with the current time. A null
    // signature is thrown as an exception and caught below, so it shares the formatted failure
    // message with anything Purchase.createForPrivonor throws.
    private static Either<BillingResult, List<Purchase>> createSingleBillingFlowResult(
        OrderInfo orderInfo,
        long invoiceId
    ) {
        try {
            UUID signature = Purchase.generateSignature(invoiceId, orderInfo.orderId);

            if (signature == null) {
                throw new Exception("Failed to generate a signature for a payment result");
            }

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
            // The message repeats sku, quantity, invoice id and order id, so a failed grant can be
            // matched to the order on the server side.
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


    // Queries the store manager once for all SKUs and returns a map of per-SKU outcomes keyed by
    // SKU string. Language and country come from the locale override or, when enabled, the device
    // locale; both are null when neither applies. The query-products retry profile is used when
    // configured.
    private static CompletableFuture<Map<String, Either<Error, Maybe<FetchedVirtualItem>>>> fetchVirtualItemsBySkusAsync(
        PrivonorStoreManager storeManager,
        ConfigWithoutIntegration.Common common,
        Set<String> skus,
        ThreadPool threadPool,
        Consumer<StartStopWatch> watch
    ) {
        // The configured locale override wins; fallbackLocaleOptional is consulted only when it is absent.
        Optional locale = OptionalUtils.or(common.getLocaleOverride(), () -> fallbackLocaleOptional(common));
        // Clamped to 1..50: an absent setting gives 50, a configured 80 gives 50, and 0 or a
        // negative value gives 1.
        int maxItemsPerRequest = Math.max(
            1,
            Math.min(50, ((Integer) common.getMaxItemsPerProductRequest().orElse(Integer.valueOf(50))).intValue())
        );
        // Passed through without clamping; an absent setting becomes 0.
        int maxParallelRequests = (Integer) common.getMaxParallelProductRequests().orElse(0);

        return storeManager.queryVirtualItemsBySkusAsync(
            skus,
            (String) locale.map((Function<LocaleInfo, String>) info -> localeLanguage(info)).orElse(null),
            (String) locale.map((Function<LocaleInfo, String>) info -> localeCountry(info)).orElse(null),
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
        // Items are visited in listing order, so leaves keep the bundle's order, with a nested
        // bundle's contents inlined where that bundle stands.
        List<BundleContentLeaf> leaves = new ArrayList<>();

        for (ProductDetails.ContentItem item : contents) {
            // Plain int multiplication: a product beyond Integer.MAX_VALUE wraps around.
            int quantity = item.getQuantity() * multiplier;

            // Only a BUNDLE item that has contents is expanded; an empty nested bundle is kept as
            // a leaf under its own SKU. Example: contents [A×2, B(bundle)×3 holding C×1] with
            // multiplier 2 give A=4 and C=6.
            if (item.getType() == ProductDetails.ContentItem.Type.BUNDLE && !item.getContents().isEmpty()) {
                leaves.addAll(flattenBundleContents(item.getContents(), quantity));
                continue;
            }

            leaves.add(new BundleContentLeaf(item.getSku(), quantity));
        }

        return leaves;
    }


    // Reads the volatile field; each call may see a newer state. Methods that test the state and
    // then cast it keep the read in a local so the test and the cast agree.
    private IBillingConnectionStatePrivonor getBillingConnectionStateInternal() {
        return connectionState;
    }


    // Sets the SDK analytics identity for the login and payments modules, then returns the
    // new-token payload unchanged. Any exception becomes a Left, and the watch is handed over only
    // on success.
    private static Either<BillingResult, AuthPayload> initPrivonor(
        AuthPayload.WithNewToken authToken,
        ConfigWithoutIntegration.Analytics analytics,
        Consumer<StartStopWatch> watch
    ) {
        StartStopWatch selfWatch = watch != null ? new StartStopWatch() : null;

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


    // Writes the same four values into both modules' AnalyticsUtils, so requests from either
    // module report one SDK and engine identity.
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


    // Acknowledgement is unsupported in this client; the listener always receives NOT_SUPPORTED.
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


    // When nothing was collected, the failure is code 4 and lists every requested id; otherwise
    // the list passes through unchanged.
    private static Either requireAnyProductFetched(List requestedProducts, List products) {
        return products.isEmpty()
            ? Either.left(Error.of(
                "No requested products could be fetched [%s]",
                ListUtils.reduceToString(requestedProducts, QueryProductDetailsParams.Product::getProductId)
            ).toBillingResult(4))
            : Either.right(products);
    }


    // Reads the volatile authenticationCall on each retry attempt, so a replacement takes effect
    // from the next attempt on.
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


    // Purchase manager errors are only logged. Successful updates reach the client listener with
    // OK, posted to the main thread.
    private void onPurchasesUpdateReceived(Either update) {
        update.voidFold(
            (Consumer<Error>) Logger::error,
            (Consumer<List>) purchases -> schedulePurchasesUpdated(purchases)
        );
    }


    private static PrivonorEventManager.ListenerResult defaultEventListenerResult() {
        return PrivonorEventManager.ListenerResult.CONSUME;
    }


    // The developer listener's answer to the event is passed to OptionalUtils.of together with a
    // supplier of CONSUME from defaultEventListenerResult.
    private static Optional dispatchEventToListener(Config.Integration.Privonor.Events events, PrivonorEvent event) {
        return OptionalUtils.of(events.getEventListener().onEvent(event), () -> defaultEventListenerResult());
    }


    // Stop predicate for the inventory purchase manager. It reads the state at call time, not at
    // construction, so a page fetch started while authenticated stops once the client reverts or
    // closes.
    private boolean shouldStopPagedFetch(int offset, int limit, String taskName) {
        return checkIfAuthenticatedForPagedFetcher(offset, limit, getBillingConnectionStateInternal(), taskName);
    }


    // Drops the authenticated wrapper and returns to the Connected state inside it, so the next
    // authenticateAsync builds new managers and a new first authentication. The check is repeated
    // under the lock because the state may already be Closed or different by the time this posted
    // task runs.
    private void revertToConnectedIfAuthenticated() {
        synchronized (this) {
            if (getBillingConnectionStateInternal().isAuthenticated()) {
                setBillingConnectionState(
                    ((BillingConnectionStatePrivonor.IAuthenticated) getBillingConnectionStateInternal()).toConnected()
                );
            }
        }
    }


    // The mapLeft step of the first auth future: it logs the failure, schedules the revert on the
    // main thread, and returns the same result so every waiting caller still sees the failure.
    private BillingResult onAuthenticationFailed(BillingResult result) {
        Logger.errorD("Authentication failed: " + result.toString());
        scheduleOnMainThread(() -> revertToConnectedIfAuthenticated());
        return result;
    }


    // Asks the existing authenticator to refresh its token; reauthenticateWithRetry repeats this
    // under the same policy as the first authentication.
    private CompletableFuture reauthenticate(AuthPayload payload) {
        return payload.authenticatorWithToken.reauthenticate(getContext(), threadPool);
    }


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


    // Starts event polling with the project id and the fresh token; an Error from start becomes a
    // BillingResult so it can join the auth chain.
    private static Either<BillingResult, Unit> startEventManager(
        Config.Integration.Privonor.Authentication authentication,
        AuthPayload authenticationPayload,
        PrivonorEventManager eventManager
    ) {
        return eventManager.start(authentication.getProjectId(), authenticationPayload.authenticatorWithToken.authToken)
            .mapLeft(Error::toBillingResult);
    }


    private static Either<BillingResult, AuthPayload> foldEventManager(
            BillingConnectionStatePrivonor.IAuthenticated authenticated,
            Config.Integration.Privonor.Authentication authentication,
            AuthPayload payload
    ) {
        // Without an event manager the unit passes straight through, so keepPayload runs in
        // both cases.
        return OptionalUtils.<PrivonorEventManager, Either<BillingResult, Unit>>fold(
                authenticated.getEventManager(),
                eventManager -> startEventManager(authentication, payload, eventManager),
                Either::rightUnit
            )
            .mapRight(
                unit -> keepPayload(payload, (Unit) unit)
            );
    }


    // Runs per-token setup only for a payload that carries a newly issued token. Payloads of any
    // other kind are returned as they are, so a reused token triggers no repeated setup.
    private Either<BillingResult, AuthPayload> authenticateWithPayload(
            Consumer<StartStopWatch> onWatchStopped,
            BillingConnectionStatePrivonor.IAuthenticated current,
            Config.Integration.Privonor.Authentication authentication,
            AuthPayload payload
    ) {
        // Only a new token needs analytics init, the store manager token update and the event
        // manager start; every other payload takes the else branch.
        if (payload instanceof AuthPayload.WithNewToken) {
            Either<BillingResult, AuthPayload> either = initPrivonor(
                (AuthPayload.WithNewToken) payload,
                getConfig().getAnalytics(),
                onWatchStopped != null ?
                    BillingClientImplPrivonor::logAuthenticationInitialized :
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


    // A failed authentication skips the setup entirely and its failure is returned unchanged.
    private Either<BillingResult, AuthPayload> authenticateEither(
            Consumer<StartStopWatch> onWatchStopped,
            BillingConnectionStatePrivonor.IAuthenticated current,
            Config.Integration.Privonor.Authentication authentication,
            Either<BillingResult, AuthPayload> either
    ) {
        return either
            .flatMapRight(
                payload -> this
                    .authenticateWithPayload(onWatchStopped, current, authentication, payload)
            );

    }


    // Chains the setup onto the state's auth future, stores the resulting state, and returns the
    // chained future, so later callers that find this state also wait for the setup. It must run
    // under the lock, which authenticateAsync holds when it calls this.
    private CompletableFuture<Either<BillingResult, AuthPayload>>
    authenticateAsyncStep(
        Consumer<StartStopWatch> onWatchStopped,
        Config.Integration.Privonor.Authentication authentication,
        BillingConnectionStatePrivonor.IAuthenticated current
    ) {
        BillingConnectionStatePrivonor.IAuthenticated next = current.withAuthFutureI(
            FutureUtils.map(
                current.getAuthFuture(),
                either -> this.authenticateEither(onWatchStopped, current, authentication, either),
                threadPool.getExecutorService()
            )
        );

        // Stored before returning, so the next authenticateAsync sees the chained future rather
        // than the raw authentication future.
        setBillingConnectionState(next);

        return next.getAuthFuture();
    }


    // Hands the watch started at the beginning of authenticateAsync to the caller's consumer and
    // returns the result untouched.
    private static Either<BillingResult, AuthPayload>
    acceptWatchAndReturn(Consumer<StartStopWatch> onWatchStopped, StartStopWatch watch, Either<BillingResult, AuthPayload> either) {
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


    // Hands the decoded token to the state's purchase manager with the consume-purchases retry
    // profile. The cast holds because consumeLocked calls this only after its instanceof check.
    private CompletableFuture consumeDecodedToken(
        IBillingConnectionStatePrivonor connectionState,
        AuthPayload authPayload,
        ConsumeParams params,
        StartStopWatch watch,
        DecodedPurchaseTokenPrivonor value
    ) {
        Logger.debug("[Consume] Decoded a purchase token: (%s)", value);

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


    // A parse that succeeds but yields no token is a failure, not a silent no-op.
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
        return OptionalUtils.fold(
            optional,
            value -> consumeDecodedToken(connectionState, authPayload, params, watch, value),
            BillingClientImplPrivonor::missingPurchaseTokenFuture
        );
    }


    private static void logWrongStateResult(BillingResult result) {
        Logger.errorD(result.toString());
    }


    // Checks the state and decodes the purchase token under the lock. Outside an authenticated
    // state it fails with a wrong-state result, logged only while the client is not closed. A
    // token that fails to parse, or parses to nothing, fails before any network call.
    private CompletableFuture consumeLocked(
        ConsumeParams params,
        StartStopWatch watch,
        AuthPayload authPayload
    ) {
        synchronized (this) {
            IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();

            if (!(connectionState instanceof BillingConnectionStatePrivonor.IAuthenticated)) {
                BillingResult result = BillingResult.forWrongState(
                    "Consume",
                    BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                    connectionState
                );

                connectionState.ifNotClosed(
                    () -> logWrongStateResult(result)
                );

                return FutureUtils.completedAsLeft(result);
            }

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
        // The listener receives the caller's original purchase token string; the decoded token
        // returned by the purchase manager is not passed on.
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


    // Re-checks closure at delivery time on the main thread, so no consume callback fires after
    // endConnection.
    private void notifyConsumeIfNotClosed(
        Either<BillingResult, DecodedPurchaseToken> either,
        ConsumeResponseListener listener,
        ConsumeParams params
    ) {
        getBillingConnectionStateInternal().ifNotClosed(
            () -> foldConsumeResult(either, listener, params)
        );
    }


    // The total timer stops on the worker thread before the post, so it does not include time
    // spent waiting in the main-thread queue.
    private void handleConsumeEither(
        StartStopWatch watch,
        ConsumeResponseListener listener,
        ConsumeParams params,
        Either<BillingResult, DecodedPurchaseToken> either
    ) {
        if (watch != null) {
            watch.stop("[Consume] Total", BillingClientImplPrivonor::logVerboseTotal);
        }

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


    // Uses the same argument layout as the single-item purchase but with the leaf's SKU and
    // quantity. time2 sits in the invoice id position and receives invoiceId from
    // createBundleBillingFlowResult.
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


    // Rejects a blank SKU before any purchase is built, then wraps the purchase in Maybe for
    // ListUtils.collect.
    private static Either<BillingResult, Maybe<Purchase>> createBundleLeafResult(
        OrderInfo value,
        long time,
        UUID id,
        long time2,
        BundleContentLeaf leaf
    ) {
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


    // Logs the converted error and completes the order future as a Left; createOrderAsync uses it
    // when the create-order task throws.
    private static void completeOrderFailure(
        Function<Throwable, Error> errorFromThrowable,
        CompletableFuture<Either<BillingResult, OrderInfo>> future,
        Throwable throwable
    ) {
        Error error = errorFromThrowable.apply(throwable);
        Logger.errorD(error);

        FutureUtils.completeAsLeft(future, error.toBillingResult());
    }


    // Falls back to the device default locale only when isFallbackToDeviceLocale is set. Otherwise
    // the result is empty, and language, country and currency all stay null.
    private static Optional<LocaleInfo> fallbackLocaleOptional(ConfigWithoutIntegration.Common common) {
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


    // A tracking id that does not parse is logged and dropped; the order is still created, only
    // without custom_tid and a tracking id.
    private static Optional<StoreApi.TrackingId> parseTrackingId(NonEmptyString value) {
        return StoreApi.TrackingId.parse(
            value.getString()
        )
        .fold(
            BillingClientImplPrivonor::logTrackingIdError,
            Optional::of
        );
    }


    // These put helpers write the same key strings that CustomParams declares, one helper per
    // optional order field.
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


    // True when no activity is configured or the configured one is not custom tabs; it is the
    // close-button default when no close-button setting exists.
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


    // Builds the hint that logOrderFailure appends. The class names come from getSimpleName, so
    // the hint follows any rename of those classes.
    private static String transactionExternalIdHint() {
        return StringUtils.format(
            "This might be related to the fact that the item you're trying to purchase has the `Use transaction's external ID` setting enabled " +
            "in the Publisher Account, but you're not specifying the ID via `%s.%s`, " +
            "see https://developers.privonor.com/doc/pay-station/references/faq/#faq_payments_q_new_transaction_external_id for more information",
            BillingFlowParams.class.getSimpleName(), BillingFlowParams.ProductDetailsParams.class.getSimpleName()
        );
    }


    // Matches a fixed error code marker in the message text; every other error gets no hint.
    private static Optional<String> externalIdHintIfMatch(String error) {
        return OptionalUtils.of(
            error.contains("[0401-2000]"),
            () -> transactionExternalIdHint()
        );
    }


    private static String wrapInParens(String hint) {
        return " (" + hint + ")";
    }


    // Logs the failure with the optional hint, then completes the order future as a Left. The
    // wrapped error keeps the recoverability of the original error.
    private static void logOrderFailure(
        ProductDetails details,
        CompletableFuture<Either<BillingResult, OrderInfo>> future,
        Error error
    ) {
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

        FutureUtils.completeAsLeft(
            future,
            Error.of("Failed to create order for an item (sku=%s): %s", details.getProductId(), error)
            .withRecoverability(error.getRecoverability())
            .toBillingResult()
        );
    }


    // Wraps the create-order response in OrderInfo: the order id, an access token from the
    // response, the SKU, the quantity, the flow params' developer payload and ids, and the
    // activity later used to open the payment page.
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


    // Fails with code 4 and a fixed message.
    private static void completeInvalidSku(CompletableFuture<Either<BillingResult, OrderInfo>> future) {
        FutureUtils.completeAsLeft(
            future,
            BillingResult.create(
                4,
                "Product doesn't have a valid SKU specified"
            )
        );
    }


    // Completes the order future from a successful create-order response after logging it.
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

        // The order watch stops before the SKU check, so its timing covers the create-order round
        // trip and nothing after it.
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


    /**
     * A URL to redirect to after payment. Internal URLs get an {@code __xrn} query parameter
     * appended; custom ones are used as they are.
     */
    static final class RedirectUrl {
        /**
         * Parsed redirect target; its scheme and host are copied into the payments intent.
         */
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


    private static void logAuthenticated(StartStopWatch startStopWatch) {
        startStopWatch.stop("[GetAuthenticationToken] Authenticated", BillingClientImplPrivonor::logVerbose);
    }


    private static void notifyAuthenticationFailed(
            IAuthenticationTokenCallback callback,
            BillingResult result
    ) {
        callback.onAuthenticationTokenReceived(result, null);
    }


    private static void notifyAuthenticated(
            IAuthenticationTokenCallback callback,
            AuthPayload authPayload
    ) {
        callback.onAuthenticationTokenReceived(
                BillingResultHelper.OK, authPayload.authenticatorWithToken.authToken
        );
    }


    private static void dispatchAuthenticationResult(
            Either<BillingResult, AuthPayload> result,
            IAuthenticationTokenCallback callback
    ) {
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
        // Posting keeps the callback on the main thread whatever executor thread completed
        // authentication.
        scheduleOnMainThread(() -> dispatchAuthenticationResult(result, callback));
    }


    // endregion

    // region Billing config helpers

    private static void notifyBillingConfigNotSupported(BillingConfigResponseListener listener) {
        listener.onBillingConfigResponse(BillingResultHelper.NOT_SUPPORTED, null);
    }


    // endregion

    // region launchBillingFlow helpers

    private static Error paymentCancelledError(String token) {
        return Error.of(
                "Payment flow using token has been cancelled (token=%s)", token
        );
    }


    // Notifies the listener once the payment page has finished, failed or aborted loading
    private void onNavigationEvent(
            ConfigWithoutIntegration.Payments.EventListeners.ILoadedListener listener,
            NavigationEvent event
    ) {
        // Each finished, failed or aborted loading event triggers one onLoaded call; other
        // navigation events are ignored.
        if ((event instanceof NavigationEvent.LoadingFinished)
                || (event instanceof NavigationEvent.LoadingFailed)
                || (event instanceof NavigationEvent.LoadingAborted)) {
            scheduleOnMainThread(listener::onLoaded);
        }
    }


    private NavigationEventManager.IEventListener navigationListenerFor(
            ConfigWithoutIntegration.Payments.EventListeners.ILoadedListener listener
    ) {
        // A new listener object per flow, so removeListener later removes exactly the listener
        // this flow added.
        return event -> onNavigationEvent(listener, event);
    }


    // Unregisters the payment, removes the navigation listener and reports the error
    private static void cleanUpPayment(
            String token,
            Optional<NavigationEventManager.IEventListener> listener,
            Consumer<Error> callback,
            Error error
    ) {
        // The nonce is unregistered and the navigation listener removed before the error is
        // reported, so whatever receives the error sees a flow already torn down.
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
            CompletableFuture<Either<BillingResult, OrderInfo>> fallback,
            Consumer<StartStopWatch> callback,
            StartStopWatch startStopWatch,
            Consumer<Throwable> errorCallback
    ) {
        // Builds the complete payment options for one product and asks the store manager to create
        // the order; the outcome completes fallback as OrderInfo or as a Left. Any exception
        // thrown while building the request goes to errorCallback instead.
        try {
            Logger.debug("Started creating an order for a product (sku=%s)", productDetails.getProductId());

            // An internal redirect gets __xrn set to the merchantName argument; a custom redirect
            // URL is used with its query left untouched.
            RedirectUrl redirectUrl = makePaymentRedirectUrl(context, payments);
            Uri.Builder uriBuilder = redirectUrl.getUri().buildUpon();

            if (redirectUrl.isInternal()) {
                uriBuilder.appendQueryParameter("__xrn", merchantName);
            }

            String redirectUrlString = uriBuilder.build().toString();

            Logger.debug("Payments redirect URL: " + redirectUrlString);

            // An explicit locale override wins. fallbackLocaleOptional is evaluated only when no
            // override is set.
            Optional localeOverride = OptionalUtils.or(
                    common.getLocaleOverride(),
                    () -> fallbackLocaleOptional(common)
            );
            // The currency comes from the locale's own currency code, so a locale without one
            // leaves currency null even when language and country are set.
            String currencyCode = (String) localeOverride
                    .flatMap((Function<LocaleInfo, Optional>) info -> currencyCodeOf(info))
                    .orElse(null);
            String language = (String) localeOverride
                    .map((Function<LocaleInfo, String>) info -> localeLanguage(info))
                    .orElse(null);
            String country = (String) localeOverride
                    .map((Function<LocaleInfo, String>) info -> localeCountry(info))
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

            // Each optional order field is wrapped once here; only the present ones are added to
            // the custom parameters below.
            Optional<NonEmptyString> customUserId = NonEmptyString.of(payments.getCustomUserId());
            Optional<NonEmptyString> developerPayload = NonEmptyString.of(params.developerPayload);
            Optional<NonEmptyString> obfuscatedAccountId = NonEmptyString.of(params.obfuscatedAccountId);
            Optional<NonEmptyString> obfuscatedProfileId = NonEmptyString.of(params.obfuscatedProfileId);
            Optional<Integer> paymentMethodId = Optional
                    .ofNullable(params.paymentMethodId);
            Optional<NonEmptyString> externalTransactionId = NonEmptyString.of(params.externalTransactionId);
            // The tracking id is absent when the string is absent or parseTrackingId yields nothing.
            Optional trackingId = NonEmptyString.of(params.trackingId)
                    .flatMap(string -> parseTrackingId(string));
            // A LinkedHashMap keeps insertion order, so present entries appear as custom_user_id,
            // custom_payload, custom_oaid, custom_opid, custom_etid, then custom_tid.
            Map customParameters = new LinkedHashMap<>();

            customUserId.ifPresent((Consumer<NonEmptyString>) (v -> putCustomUserId(customParameters, v)));
            developerPayload.ifPresent((Consumer<NonEmptyString>) (v -> putCustomPayload(customParameters, v)));
            obfuscatedAccountId.ifPresent((Consumer<NonEmptyString>) (v -> putCustomOaid(customParameters, v)));
            obfuscatedProfileId.ifPresent((Consumer<NonEmptyString>) (v -> putCustomOpid(customParameters, v)));
            externalTransactionId.ifPresent((Consumer<NonEmptyString>) (v -> putCustomEtid(customParameters, v)));
            trackingId.ifPresent((Consumer<StoreApi.TrackingId>) (v -> putCustomTid(customParameters, v)));

            // An explicit close button setting decides visibility. isNotCustomTabs is
            // consulted only when no close button is configured.
            StoreApi.PaymentOptions.MobileHeader mobileHeader = StoreApi.PaymentOptions.MobileHeader.getDefault().withCloseButtonShown(
                    OptionalUtils.fold(
                        Optional.ofNullable(payments.getCloseButton()),
                        ConfigWithoutIntegration.Payments.CloseButton::isVisible,
                        () -> isNotCustomTabs(payments)
                    )
            );

            // A desktop header is sent only when isShowLogoEnabled is non-null, and that value
            // sets the logo's visibility.
            Optional<StoreApi.PaymentOptions.DesktopHeader> desktopHeader = Optional
                    .ofNullable(payments.isShowLogoEnabled())
                    .map(BillingClientImplPrivonor::desktopHeaderWithLogo);

            StoreApi.PaymentOptions.Ui defaultUi = StoreApi.PaymentOptions.Ui.getDefault();
            // Size and style replace the defaults only when configured. An unset style falls back
            // to the default UI's theme, which may itself be null.
            StoreApi.PaymentOptions.Ui ui = defaultUi
                    .withSize(
                            Optional
                                    .ofNullable(theme.getSize())
                                    .map(ConfigWithoutIntegration.Payments.Theme::sizeToString)
                                    .orElse(null)
                    ).withTheme(Optional.ofNullable(theme.getStyle())
                            .map(ConfigWithoutIntegration.Payments.Theme.Style::toString)
                            .orElseGet(() -> themeOrNull(defaultUi))
                    ).withDesktopHeader(desktopHeader.orElse(null))
                    .withMobileHeader(mobileHeader);

            // An unset redirect condition and an unset redirect delay both default to 3 before
            // being passed on. Manual redirection is allowed for any status, and the button
            // caption is passed as configured, possibly null.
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

            // The browser type follows the kind of the adjusted activity; a trusted web activity's
            // own settings do not influence it.
            StoreApi.BrowserType browserType = activity.fold(
                    () -> browserWebView(),
                    () -> browserCustomTabs(),
                    () -> browserExternal(),
                    trustedWebActivity -> browserTrustedWebActivity(trustedWebActivity)
            );

            Logger.debug("BrowserType: %s (activity=%s)", browserType, activity);

            // The buy-button solution is requested only when enabled; null otherwise leaves the
            // project default in place. The return URL is the string built above, including any
            // __xrn.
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

            // The install source is detected from the context and sent only when one was found.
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
            // and onOrderCreated.
            int actualRetryTimeoutSeconds = retryTimeoutSeconds != null ? retryTimeoutSeconds : 1;

            // recoverAsLeft turns a throwable from the request into an Error through recoverFunc,
            // so the fold below always receives either an Error or a response.
            CompletableFuture<Either<Error, StoreApi.CreateOrderResult>> orderCreationFuture = FutureUtils.recoverAsLeft(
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

            // An Error completes the flow through logOrderFailure with the fallback future. A
            // response goes to onOrderCreated, which receives the same retry timeout that was
            // used for the request.
            FutureUtils.voidFold(
                    orderCreationFuture,
                    error -> logOrderFailure(productDetails, fallback, error),
                    result -> onOrderCreated(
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
            // Covers exceptions thrown while building options or starting the request, not
            // failures of the request itself, which reach logOrderFailure.
            errorCallback.accept(exception);
        }
    }


    // Opens the payment page for a payment token the caller already holds and resolves future from
    // the server's invoice status. The payments activity's own status is not used: only an invoice
    // id is taken from its result, and queryInvoiceStatusAsync decides the outcome.
    private void launchWithPayload(final Activity context, final boolean isSandbox, final BillingFlowTokenParams params,
            final ConfigWithoutIntegration.Payments payments, final ConfigWithoutIntegration.Payments.EventListeners listeners, final Consumer<Error> errorConsumer,
            final String token, final CompletableFuture<Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>>> future, final ConfigWithoutIntegration.Common common,
            final AsyncRetryScheduler.Canceller canceller, final AuthPayload payload) {
        Logger.debug("[LaunchBillingFlow] Warming up the payments module..");
        try {
            // A throwaway intent builder is built and discarded; any exception from it is ignored
            // and the flow continues either way.
            new XPayments.IntentBuilder(context)
                    .accessToken(new AccessToken("dummy"))
                    .isSandbox(isSandbox)
                    .setPayStationClosedCallback(closed -> ignoreFlag(closed))
                    .build();
        } catch (Exception ignored) { }

        final IBillingConnectionStatePrivonor connectionState = getBillingConnectionStateInternal();
        // The state is read again here, after the hop to the main thread. A non-authenticated
        // state fails the future with a wrong-state result.
        if (connectionState.isAuthenticated()) {
            final AccessToken paymentToken = new AccessToken(params.getPaymentToken());
            // The configured activity may be replaced by one that suits this device better; the
            // adjusted value is used for the intent and for the resulting OrderInfo.
            final ConfigWithoutIntegration.Payments.Activity paymentActivity = ActivityUtils.adjustForOptimalActivity(
                    context, payments.getActivity());
            final Optional<NavigationEventManager.IEventListener> eventListener = Optional.ofNullable(listeners)
                    .flatMap(listeners1 -> findLoadedListener(listeners1))
                    .map(loadedListener -> navigationListenerFor(loadedListener));
            // A random nonce is registered as NON_TAGGED while the proxy activity is open;
            // cleanUpPayment and onProxyActivityClosed unregister it.
            final String paymentNonce = UUID.randomUUID().toString();
            final Consumer<Error> failPaymentFlow = error -> cleanUpPayment(paymentNonce, eventListener, errorConsumer, error);

            PaymentFlowRegistry.registerPayment(paymentNonce, PaymentFlowRegistry.NonceType.NON_TAGGED);
            ProxyActivity.open(context, new ProxyActivity.IListener() {
                @Override
                public void onProxyActivityOpened(final Either<Error, Activity> either) {
                    try {
                        // Without an activity the flow fails at once through failPaymentFlow.
                        // Otherwise the navigation listener is attached just before the payments
                        // intent starts.
                        either.voidFold(error -> failPaymentFlow.accept(Error.of("Payment flow never got an activity to run in (token=%s error=%s)", token, error)), activity -> {
                            Logger.debug("Starting a proxy activity for payment (token=%s activity=%s)", token, paymentActivity);

                            eventListener.ifPresent(NavigationEventManager::addListener);

                            final RedirectUrl redirectUrl = makePaymentRedirectUrl(activity, payments);
                            XPayments.IntentBuilder builder = XPayments.createIntentBuilder(activity)
                                    .accessToken(paymentToken)
                                    .isSandbox(isSandbox);
                            // Scheme and host are set only when the redirect URI has them; a URI
                            // without a host leaves the builder's default host.
                            if (redirectUrl.getUri().getScheme() != null) {
                                builder.setRedirectUriScheme(redirectUrl.getUri().getScheme());
                            }
                            if (redirectUrl.getUri().getHost() != null) {
                                builder.setRedirectUriHost(redirectUrl.getUri().getHost());
                            }
                            builder.setActivityType(ActivityUtils.convActivityToActivityType(paymentActivity));
                            builder.setForceSystemBrowser(paymentActivity.isSystem());
                            builder.setActivityOrientationLock(Optional.ofNullable(payments.getActivityOrientationLock())
                                    .flatMap(orientation -> {
                                        // 0 locks to portrait, 1 to landscape, anything else leaves it unlocked
                                        switch (orientation) {
                                        case 0:
                                            return Optional.of(ActivityOrientationLock.PORTRAIT);
                                        case 1:
                                            return Optional.of(ActivityOrientationLock.LANDSCAPE);
                                        default:
                                            return Optional.<ActivityOrientationLock>empty();
                                        }
                                    }).orElse(null));
                            builder.setTrustedWebActivityImage(paymentActivity.mapIfTrustedWebActivity(ActivityUtils::convertTWAActivityToImage));

                            // startActivityForResultSafely skips a null intent, in which case no
                            // result with this request code arrives.
                            startActivityForResultSafely(activity, builder.build(), getPaymentRequestCode());

                            if (listeners != null && listeners.getOpenedListener() != null) {
                                scheduleOnMainThread(() -> listeners.getOpenedListener().onOpened());
                            }
                        });
                    } catch (Exception ex) {
                        failPaymentFlow.accept(Error.of(ex, "Payment flow could not be started (token=%s)", token));
                    }
                }

                @Override
                public void onProxyActivityClosed(final ProxyActivity.Result result) {
                    try {
                        // Unregistered first, so the nonce is released even if a later step
                        // throws.
                        PaymentFlowRegistry.unregisterPayment(paymentNonce);

                        Maybe<Long> invoiceId = Maybe.none();
                        boolean resolveFuture = true;

                        // Matching request code: the result is parsed only to pull out an invoice
                        // id. A parse failure leaves invoiceId empty, and the server query still
                        // runs.
                        if (result != null && result.getRequestCode() == getPaymentRequestCode()) {
                            Logger.debug("Proxy activity received a payment result (resultCode=%d resultData=%s)",
                                    result.getCode(), result.getData());
                            XPayments.Result paymentResult;
                            try {
                                paymentResult = XPayments.Result.fromResultIntent(result.getData());
                            } catch (Exception ex) {
                                Logger.errorD(ex, "Failed to parse the payment activity's result for a billing flow with the token (token=%s)", token);
                                paymentResult = null;
                            }
                            invoiceId = Maybe.ofNullable(paymentResult).flatMap(PrivonorUtils::extractInvoiceIdFromResult);
                        } else if (result != null) {
                            Logger.errorD("Payments activity returned an unexpected request code (expected=%d actual=%d token=%s)",
                                    getPaymentRequestCode(), result.getRequestCode(), token);
                            resolveFuture = false;
                            FutureUtils.completeAsLeft(future, Error.of("Payments activity closed unexpectedly (unexpected request code)").toBillingResult());
                        } else {
                            Logger.errorD("Payments activity closed unexpectedly, checking invoice status with the server (token=%s)..", token);
                        }

                        if (resolveFuture) {
                            // Uses the pending-order-status retry profile. The failure supplier
                            // below is what resolveExhaustedAttempts returns when retries run out:
                            // code 6 when cancellation reasons are enabled, otherwise 1.
                            final AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(common.getRetryPolicies(),
                                    retryPolicies -> retryPolicies.getPendingOrderStatusQueryRetryProfileOverride(), RetryProfile::getDefault);
                            final Maybe<Long> _invoiceId = invoiceId;
                            FutureUtils.voidFold(FutureUtils.recoverAsLeft(queryInvoiceStatusAsync(paymentToken, invoiceId.orElse(null), isSandbox, retryPolicy, canceller, () -> Error.of("Payment flow has failed because invoice status couldn't be queried (expected_invoice_id=%s token=%s)",
                                    _invoiceId.map(String::valueOf).orElse("n/a"), paymentToken).toBillingResult(payments.isQueryCancellationReasonEnabled() ? 6 : 1),
                                    threadPoolOf(BillingClientImplPrivonor.this)), throwable -> {
                                final Error error = Error.of(throwable, "Failed to query the invoice status (token=%s)", token);
                                Logger.errorD(error);
                                return error.toBillingResult();
                            }, threadPoolOf(BillingClientImplPrivonor.this).getExecutorService()), invoiceInfoError -> {
                                // Code 1 failures are logged as warnings and all others as errors;
                                // both complete the future as a Left.
                                if (invoiceInfoError.getResponseCode() != 1) {
                                    Logger.errorD(invoiceInfoError.toString());
                                } else {
                                    Logger.warnD("Invoice status query failed: %s", invoiceInfoError.toString());
                                }
                                FutureUtils.completeAsLeft(future, invoiceInfoError);
                            }, invoiceInfo -> {
                                final XPayments.Status status;
                                // Only DONE and CANCELED map to known statuses; any other status
                                // becomes UNKNOWN and follows the non-completed branch below.
                                switch (invoiceInfo.getStatus()) {
                                    case DONE:
                                        status = XPayments.Status.COMPLETED;
                                        break;
                                    case CANCELED:
                                        status = XPayments.Status.CANCELLED;
                                        break;
                                    default:
                                        Logger.debug("Unexpected invoice status: " + invoiceInfo.getStatus());
                                        status = XPayments.Status.UNKNOWN;
                                        break;
                                }
                                if (status == XPayments.Status.COMPLETED) {
                                    // A completed invoice with an order id: order details are
                                    // fetched with retries and the first item becomes a single
                                    // purchase. Any further items in the order are not used.
                                    OptionalUtils.voidFold(invoiceInfo.getCompletedOrderId(), orderId -> FutureUtils.voidFold(FutureUtils.recoverAsLeft(FutureUtils.runWithRetry(() -> {
                                        return FutureUtils.mapLeft(Server.queryOrderDetailsAsync(orderId, integrationOf(BillingClientImplPrivonor.this).getAuthentication().getProjectId(), paymentToken, threadPoolOf(BillingClientImplPrivonor.this).getExecutorService()), Error::toBillingResult, threadPoolOf(BillingClientImplPrivonor.this).getExecutorService());
                                    }, retryPolicy, canceller, threadPoolOf(BillingClientImplPrivonor.this).getExecutorService()), throwable -> {
                                        final Error error = Error.of(throwable, "Failed to query information for an order (token=%s)", token);
                                        Logger.errorD(error);
                                        return error.toBillingResult();
                                    }, threadPoolOf(BillingClientImplPrivonor.this).getExecutorService()), error -> {
                                        final Error error2 = Error.of("Failed to query information for an order (token=%s):\n  %s", token, error.getDebugMessage());
                                        Logger.errorD(error2);
                                        FutureUtils.completeAsLeft(future, error2.toBillingResult());
                                    }, result1 -> OptionalUtils.voidFold(result1.getItems().stream().findFirst(), item -> {
                                        future.complete(toSingleBillingFlowResult(new OrderInfo(orderId, paymentToken,
                                                        item.getSkuNe(), item.getQuantity(), params.getDeveloperPayload(),
                                                        null, null, null, paymentActivity), invoiceInfo.getInvoiceId())
                                                .mapRight(purchases -> Pair.create(invoiceInfo, purchases)));
                                    }, () -> {
                                        final Error error = Error.of("Payment status doesn't contain the item information (token=%s)", token);
                                        Logger.errorD(error);
                                        FutureUtils.completeAsLeft(future, error.toBillingResult());
                                    }), threadPoolOf(BillingClientImplPrivonor.this).getExecutorService()), () -> {
                                        // No order id: a per-call override wins over the payments
                                        // setting. When enabled, a purchase without SKU, with
                                        // quantity 1 and order id -1 is reported. Otherwise the
                                        // success carries an empty list, which onPurchaseSucceeded
                                        // only logs.
                                        if (Optional.ofNullable(params.getInvokePurchasesUpdatedIfOrderIdMissingOverride())
                                                .orElse(payments.isInvokePurchasesUpdatedIfOrderIdMissing())) {
                                            final long invoiceId1 = invoiceInfo.getInvoiceId();
                                            final UUID signature = Purchase.generateSignature(invoiceId1, invoiceId1);

                                            if (signature != null) {
                                                future.complete(Purchase.create(null, 1,
                                                                Purchase.Origin.LIVE, System.currentTimeMillis(), signature, invoiceId1,
                                                                -1L, params.getDeveloperPayload(), null, null, null,
                                                                null, null, null)
                                                        .mapBoth(Error::toBillingResult, purchase -> Pair.create(invoiceInfo,
                                                                Collections.singletonList(purchase))));
                                            } else {
                                                FutureUtils.completeAsLeft(future, Error.of("Failed to generate a purchase signature for a customized payment token without an order ID (invoice_id=%d token=%s)",
                                                        invoiceId1, token).toBillingResult());
                                            }
                                        } else {
                                            FutureUtils.completeAsRight(future, Pair.create(invoiceInfo, Collections.emptyList()));
                                        }
                                    });
                                } else if (payments.isQueryCancellationReasonEnabled() && invoiceInfo.getInvoiceId() != -1L) {
                                    FutureUtils.completeAsLeft(future, Error.of("Payment flow has failed (token=%s status=%s)", token, invoiceInfo.getStatus())
                                            .toBillingResult(6));
                                } else {
                                    FutureUtils.completeAsLeft(future, Error.of("Payment flow has been canceled (token=%s)", token).toBillingResult(1));
                                }
                            }, threadPoolOf(BillingClientImplPrivonor.this).getExecutorService());
                        } else if (!future.isDone()) {
                            Logger.errorD("Payment future was not resolved by any branch (token=%s)", token);
                            FutureUtils.completeAsLeft(future, Error.of("Payment flow ended in an unexpected state (token=%s)", token).toBillingResult());
                        }

                        // Removed once the status query has been started, which is before its
                        // result arrives.
                        eventListener.ifPresent(NavigationEventManager::removeListener);
                    } catch (Exception ex) {
                        failPaymentFlow.accept(Error.of(ex, "Payment flow could not be concluded (token=%s)", token));
                    }
                }

                private void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
                    if (intent == null) {
                        return;
                    }
                    activity.startActivityForResult(intent, requestCode);
                }
            });
        } else {
            FutureUtils.completeAsLeft(future, BillingResult.forWrongState("LaunchBillingFlow",
                    BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), connectionState));
        }
    }


    // A failed authentication completes the future with that result; success continues to
    // launchWithPayload. Exceptions thrown while setting up go to failPaymentFlow with the token.
    private void launchWithAuthResult(final Either<BillingResult, AuthPayload> authStateOrPayload,
            final CompletableFuture<Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>>> future, final Activity context,
            final boolean isSandbox, final BillingFlowTokenParams params, final ConfigWithoutIntegration.Payments payments, final ConfigWithoutIntegration.Payments.EventListeners listeners,
            final Consumer<Error> failPaymentFlow, final String token, final ConfigWithoutIntegration.Common common, final AsyncRetryScheduler.Canceller canceller) {
        try {
            authStateOrPayload.voidFold(authState -> completeLaunchFutureAsFailed(future, authState),
                authPayload -> launchWithPayload(context, isSandbox, params, payments, listeners, failPaymentFlow, token, future, common, canceller,
                        authPayload));
        } catch (Exception ex) {
            failPaymentFlow.accept(Error.of(ex, "Payment flow could not be set up (token=%s)", token));
        }
    }


    private void launchOnMainThread(final CompletableFuture<Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>>> future, final Activity context,
            final boolean isSandbox, final BillingFlowTokenParams params, final ConfigWithoutIntegration.Payments payments, final ConfigWithoutIntegration.Payments.EventListeners listeners,
            final Consumer<Error> failPaymentFlow, final String token, final ConfigWithoutIntegration.Common common, final AsyncRetryScheduler.Canceller canceller,
            final Either<BillingResult, AuthPayload> authStateOrPayload) {
        scheduleOnMainThread(() -> launchWithAuthResult(authStateOrPayload, future, context, isSandbox, params, payments,
                listeners, failPaymentFlow, token, common, canceller));
    }


    // USER_CANCELED is compared by identity: only that shared instance is replaced by the flow's
    // own cancel message, keeping its response code. Any result with code 1, replaced or not, also
    // fires the cancelled listener.
    private void onPurchaseFailed(Supplier<Error> cancelledError, ConfigWithoutIntegration.Payments.EventListeners listeners,
            BillingResult billingResult) {
        final BillingResult resultWithError = billingResult == BillingResultHelper.USER_CANCELED ? cancelledError.get()
                .toBillingResult(billingResult.getResponseCode()) : billingResult;

        getListener().onPurchasesUpdated(resultWithError, null);
        if (billingResult.getResponseCode() == 1) {
            if (listeners != null && listeners.getCancelledListener() != null) {
                listeners.getCancelledListener().onCancelled();
            }
        }
    }


    // An empty list means the payment succeeded but produced no purchase because there was no
    // order id. The purchases listener is then not called, but the completed listener still is.
    private void onPurchaseSucceeded(ConfigWithoutIntegration.Payments.EventListeners listeners,
            Pair<Server.OrderStatusInfo.Invoice, List<Purchase>> info) {
        if (!info.second.isEmpty()) {
            getListener().onPurchasesUpdated(BillingResultHelper.OK, info.second);
        } else {
            Logger.info("[LaunchBillingFlow] Payment was successful, the result came without a valid order ID and will likely be handled on the developer's backend (invoice_id=%d)",
                    info.first.getInvoiceId());
        }
        if (listeners != null && listeners.getCompletedListener() != null) {
            listeners.getCompletedListener().onCompleted();
        }
    }


    private void handleResult(Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>> result,
            Supplier<Error> cancelledError, ConfigWithoutIntegration.Payments.EventListeners listeners) {
        result.voidFold(billingResult -> onPurchaseFailed(cancelledError, listeners, billingResult),
                info -> onPurchaseSucceeded(listeners, info));
    }


    // Bridges the caller's BillingFlowCanceller to a retry-scheduler canceller by registering the
    // new canceller's cancel as the outer callback, so cancelling later also stops pending
    // retries.
    private static AsyncRetryScheduler.Canceller createCanceller(BillingFlowCanceller outerCanceller,
                                                                 BillingFlowCanceller canceller) {
        final AsyncRetryScheduler.Canceller canceller1 = new AsyncRetryScheduler.Canceller();

        outerCanceller.setCallback(canceller1::cancel);
        return canceller1;
    }


    private void handleResultIfConnected(Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>> result,
            Supplier<Error> cancelledError, ConfigWithoutIntegration.Payments.EventListeners listeners) {
        // Drops the result when the client was closed while the flow ran.
        getBillingConnectionStateInternal().ifNotClosed(() -> handleResult(result, cancelledError, listeners));
    }

    // Token flow: stops the total timer, then hands the result to the main thread.
    private void onBillingFlowCompleted(StartStopWatch watch, Supplier<Error> cancelledError,
            ConfigWithoutIntegration.Payments.EventListeners listeners,
            Either<BillingResult, Pair<Server.OrderStatusInfo.Invoice, List<Purchase>>> result) {
        if (watch != null) {
            watch.stop("[LaunchBillingFlow] Total", message -> logLaunchTotalTiming(message));
        }
        scheduleOnMainThread(() -> handleResultIfConnected(result, cancelledError, listeners));
    }


    private static Error createErrorFor(ProductDetails details) {
        return Error.of("Payment flow has been cancelled (sku=%s)", details.getProductId());
    }


    // Logs, then completes as a Left; both payment flows use it as their error consumer.
    private static void completeWithError(CompletableFuture future, Error error) {
        Logger.errorD(error);
        FutureUtils.completeAsLeft(future, error.toBillingResult());
    }


    private static void logOrderFormedTiming(String message) {
        Logger.verbose(message);
    }


    private static void stopOrderFormedWatch(StartStopWatch watch) {
        watch.stop("[LaunchBillingFlow] Formed an order", message -> logOrderFormedTiming(message));
    }


    // Builds one create-order attempt with the store manager of the authenticated state passed in;
    // the retry in launchBillingFlowAuthenticated calls it again for each attempt.
    private CompletableFuture createOrderAuthenticated(BillingFlowParams flowParams,
            BillingFlowParams.ProductDetailsParams productDetailsParams, AuthPayload authPayload,
            ConfigWithoutIntegration.Common common, ConfigWithoutIntegration.Payments payments,
            ConfigWithoutIntegration.Payments.Activity activity,
            BillingConnectionStatePrivonor.IAuthenticated authenticated, String paymentNonce, StartStopWatch watch) {
        return createOrderAsync(flowParams, productDetailsParams, productDetailsParams.getQuantity(), getContext(),
                authPayload.authenticatorWithToken, common, payments, activity, authenticated.getStoreManager(),
                threadPool, paymentNonce,
                watch != null ? (orderWatch -> stopOrderFormedWatch(orderWatch)) : null);
    }


    // Only the first product is used, since launchBillingFlow has already rejected empty and
    // multi-item lists. Outside an authenticated state it returns a completed wrong-state failure,
    // logged unless the client is closed.
    private CompletableFuture launchBillingFlowAuthenticated(Activity activity,
            ConfigWithoutIntegration.Payments payments, List productDetailsParamsList, BillingFlowParams flowParams,
            ConfigWithoutIntegration.Common common, String paymentNonce, StartStopWatch watch,
            AsyncRetryScheduler.Canceller retryCanceller, AuthPayload authPayload) {
        IBillingConnectionState billingConnectionStateInternal = getBillingConnectionStateInternal();
        if (billingConnectionStateInternal instanceof BillingConnectionStatePrivonor.IAuthenticated) {
            BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) billingConnectionStateInternal;
            ConfigWithoutIntegration.Payments.Activity optimalActivity = ActivityUtils.adjustForOptimalActivity(activity,
                    payments.getActivity());
            BillingFlowParams.ProductDetailsParams productDetailsParams = (BillingFlowParams.ProductDetailsParams) productDetailsParamsList.get(0);
            // Each retry creates a fresh order attempt under the create-order retry profile and
            // the caller's canceller.
            return FutureUtils.runWithRetry(() -> createOrderAuthenticated(flowParams, productDetailsParams,
                    authPayload, common, payments, optimalActivity, authenticated, paymentNonce, watch),
                    AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(common.getRetryPolicies(),
                    RetryPolicies::getCreateOrderRetryProfileOverride, RetryProfile::getDefault), retryCanceller,
                    threadPool.getExecutorService());
        }
        BillingResult result = BillingResult.forWrongState("LaunchBillingFlow",
                BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), billingConnectionStateInternal);
        billingConnectionStateInternal.ifNotClosed(() -> logWrongStateResult(result));
        return FutureUtils.completedAsLeft(result);
    }


    private static BillingResult toBillingResultOnError(ProductDetails details, Throwable e) {
        Error error = Error.of(e, "Payment flow could not create its order (sku=%s)", details.getProductId());
        Logger.errorD(error);
        return error.toBillingResult();
    }


    // Opens the payment page for a freshly created order and completes newFuture with
    // Optional-wrapped purchases or a failure. Purchases come from the purchase manager when the
    // page reports completion, and from polling the order status in every other case.
    private void openPaymentForOrder(ConfigWithoutIntegration.Payments.EventListeners eventListeners,
            String paymentNonce, Consumer failureConsumer, Activity activity, boolean sandboxEnabled,
            ConfigWithoutIntegration.Payments paymentsConfig, ConfigWithoutIntegration.Common commonConfig,
            CompletableFuture newFuture, AsyncRetryScheduler.Canceller retryCanceller, OrderInfo orderInfo) {
        Logger.debug("Created an order for a product (sku=%s order_id=%d access_token=%s)", orderInfo.skuNe,
                Long.valueOf(orderInfo.orderId), "***");
        IBillingConnectionStatePrivonor billingConnectionStateInternal = getBillingConnectionStateInternal();
        if (billingConnectionStateInternal.isAuthenticated()) {
            BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) billingConnectionStateInternal;
            PrivonorPurchaseManager purchaseManager = authenticated.getPurchaseManager();
            PrivonorStoreManager storeManager = authenticated.getStoreManager();
            Optional<NavigationEventManager.IEventListener> maybeNavigationEventListener = Optional.ofNullable(eventListeners)
                    .flatMap(listeners -> findLoadedListener(listeners))
                    .map(listener -> navigationListenerFor(listener));
            Consumer<Error> failPaymentFlow = error -> cleanUpPayment(paymentNonce,
                    maybeNavigationEventListener, failureConsumer, error);
            // Registered as TAGGED, while the token flow registers its nonce as NON_TAGGED.
            PaymentFlowRegistry.registerPayment(paymentNonce, PaymentFlowRegistry.NonceType.TAGGED);
            ProxyActivity.open(activity, new ProxyActivity.IListener() {
                // Completion with nothing to report: a success holding an empty Optional, which
                // dispatchPurchaseResult turns into no listener call at all.
                private static Either _lambda$onProxyActivityClosed$10() {
                    return Either.right(Optional.empty());
                }

                // Completes newFuture from the purchase manager's answer; an absent answer becomes
                // a success with no purchases.
                private static void _lambda$onProxyActivityClosed$11(CompletableFuture future, OrderInfo info,
                        Optional optional) {
                    future.complete((Either) optional.map((Function<Either, Either>) either -> _lambda$onProxyActivityClosed$9(either))
                            .orElseGet(() -> _lambda$onProxyActivityClosed$10()));
                    Logger.debug("Payment activity has closed with `completed` (sku=%s order_id=%d)",
                            info.skuNe.toString(), Long.valueOf(info.orderId));
                }

                // A failure of the completion chain itself becomes a logged Left naming the SKU
                // and order.
                private static void _lambda$onProxyActivityClosed$12(OrderInfo info, CompletableFuture future,
                        Throwable e) {
                    Error error = Error.of(e, "Failed to complete the billing flow (sku=%s order_id=%d)", info.skuNe,
                            Long.valueOf(info.orderId));
                    Logger.errorD(error);
                    FutureUtils.completeAsLeft(future, error.toBillingResult());
                }

                private static BillingResult _lambda$onProxyActivityClosed$13(OrderInfo info, Throwable e) {
                    Error error = Error.of(e, "Failed to query the order status (sku=%s order_id=%d)", info.skuNe,
                            Long.valueOf(info.orderId));
                    Logger.errorD(error);
                    return error.toBillingResult();
                }

                private static void _lambda$onProxyActivityClosed$14(CompletableFuture future, Either either) {
                    future.complete(either.mapRight((Function<List, Optional>) Optional::of));
                }

                // A failed bundle lookup is not fatal: the purchase is reported as the single
                // ordered SKU, with a warning.
                private static Maybe _lambda$onProxyActivityClosed$4(NonEmptyString sku, BillingResult result) {
                    Logger.warn("[BundleExplode] Couldn't resolve a purchased SKU's bundle composition, surfacing it as a single product (sku=%s error=%s)",
                            sku, result);
                    return Maybe.none();
                }

                // Collapses the lookup outcome into a Maybe of bundle details for the resolver; a
                // failure becomes none.
                private static Maybe _lambda$onProxyActivityClosed$6(NonEmptyString sku, Either either) {
                    return (Maybe) either.fold((Function<BillingResult, Maybe>) result -> _lambda$onProxyActivityClosed$4(sku,
                            result), (Function<Maybe, Maybe>) maybe -> _lambda$onProxyActivityClosed$5(maybe));
                }

                // The bundle lookup both completion paths use: it fetches the purchased SKU's
                // contents with this client's common config and thread pool.
                private CompletableFuture _lambda$onProxyActivityClosed$7(PrivonorStoreManager manager,
                        NonEmptyString sku) {
                    return FutureUtils.map(BillingClientImplPrivonor.fetchBundleContentsAsync(manager,
                            BillingClientImplPrivonor.this.getConfig().getCommon(), sku,
                            BillingClientImplPrivonor.threadPoolOf(BillingClientImplPrivonor.this)),
                            either -> _lambda$onProxyActivityClosed$6(sku, (Either) either),
                            BillingClientImplPrivonor.threadPoolOf(BillingClientImplPrivonor.this).getExecutorService());
                }

                private static Either _lambda$onProxyActivityClosed$8(OrderInfo info, long invoiceId, Maybe maybe) {
                    return BillingClientImplPrivonor.toBillingFlowResult(info, invoiceId, maybe);
                }

                private static Either _lambda$onProxyActivityClosed$9(Either either) {
                    return either.mapRight((Function<List, Optional>) Optional::of);
                }

                private static void _lambda$onProxyActivityOpened$0(Consumer failureConsumer, OrderInfo info, Error error) {
                    failureConsumer.accept(Error.of("Payment flow never got an activity to run in (sku=%s order_id=%d error=%s)",
                            info.skuNe, Long.valueOf(info.orderId), error));
                }

                // Same orientation mapping as the switch in launchWithPayload.
                private static Optional _lambda$onProxyActivityOpened$1(Integer orientation) {
                    int value = orientation;
                    if (value != 0) {
                        if (value != 1) {
                            return Optional.empty();
                        }
                        return Optional.of(ActivityOrientationLock.LANDSCAPE);
                    }
                    return Optional.of(ActivityOrientationLock.PORTRAIT);
                }

                private static void _lambda$onProxyActivityOpened$2(ConfigWithoutIntegration.Payments.EventListeners listeners) {
                    listeners.getOpenedListener().onOpened();
                }

                // Uses the activity stored in OrderInfo when the order was created, so the page
                // opens in that activity kind.
                private void _lambda$onProxyActivityOpened$3(OrderInfo info, Optional maybeListener, boolean isSandbox,
                        ConfigWithoutIntegration.Payments payments,
                        ConfigWithoutIntegration.Payments.EventListeners listeners, Activity proxyActivity) {
                    ConfigWithoutIntegration.Payments.Activity activityType = info.activityType;
                    Logger.debug("Starting a proxy activity for payment (order_id=%d accessToken=%s activity=%s)",
                            info.orderId, "***", activityType);
                    maybeListener.ifPresent((Consumer<NavigationEventManager.IEventListener>) NavigationEventManager::addListener);
                    XPayments.IntentBuilder paymentIntent = XPayments.createIntentBuilder(proxyActivity)
                            .accessToken(info.accessToken).isSandbox(isSandbox);
                    RedirectUrl redirectUrl = BillingClientImplPrivonor.makePaymentRedirectUrl(proxyActivity, payments);
                    if (redirectUrl.getUri().getScheme() != null) {
                        paymentIntent.setRedirectUriScheme(redirectUrl.getUri().getScheme());
                    }
                    if (redirectUrl.getUri().getHost() != null) {
                        paymentIntent.setRedirectUriHost(redirectUrl.getUri().getHost());
                    }
                    paymentIntent.setActivityType(ActivityUtils.convActivityToActivityType(activityType));
                    paymentIntent.setForceSystemBrowser(activityType.isSystem());
                    paymentIntent.setActivityOrientationLock((ActivityOrientationLock) Optional.ofNullable(payments.getActivityOrientationLock())
                            .flatMap(orientation -> _lambda$onProxyActivityOpened$1(orientation)).orElse(null));
                    paymentIntent.setTrustedWebActivityImage(activityType.mapIfTrustedWebActivity(ActivityUtils::convertTWAActivityToImage));
                    // Allows __xrn, the query parameter startOrderCreation appends to an internal
                    // redirect URL.
                    paymentIntent.setAllowedRedirectCustomParams(Collections.singletonList("__xrn"));
                    startActivityForResultSafely(proxyActivity, paymentIntent.build(),
                            BillingClientImplPrivonor.getPaymentRequestCode());
                    if (listeners != null && listeners.getOpenedListener() != null) {
                        BillingClientImplPrivonor.this.scheduleOnMainThread(() -> _lambda$onProxyActivityOpened$2(listeners));
                    }
                }

                @Override
                public void onProxyActivityOpened(Either<Error, Activity> either) {
                    try {
                        either.voidFold(error -> _lambda$onProxyActivityOpened$0(failPaymentFlow, orderInfo, error),
                                proxyActivity -> _lambda$onProxyActivityOpened$3(orderInfo, maybeNavigationEventListener,
                                sandboxEnabled, paymentsConfig, eventListeners, proxyActivity));
                    } catch (Exception e) {
                        failPaymentFlow.accept(Error.of(e, "Payment flow could not be started (sku=%s order_id=%d)",
                                orderInfo.skuNe, orderInfo.orderId));
                    }
                }

                @Override
                public void onProxyActivityClosed(ProxyActivity.Result result) {
                    try {
                        PaymentFlowRegistry.unregisterPayment(paymentNonce);
                        // Built when the page closes; it uses the store manager read when the
                        // payment flow started, not one read at close time.
                        PrivonorPurchaseManager.IBundleContentResolver bundleContentResolver = sku -> _lambda$onProxyActivityClosed$7(storeManager,
                                sku);
                        AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(commonConfig.getRetryPolicies(),
                                RetryPolicies::getPendingOrderStatusQueryRetryProfileOverride, RetryProfile::getDefault);
                        Long expectedInvoiceId = null;
                        // Set when the order status has to be checked with the server.
                        boolean shouldQueryStatus = false;
                        // Stays set only when a completed payment resolves the future asynchronously.
                        boolean resolvedByCompletion = true;
                        // Matching request code: a completed result is finalised locally through
                        // the purchase manager; an unparsable, cancelled or unknown result is
                        // checked with the server.
                        if (result != null && result.getRequestCode() == BillingClientImplPrivonor.getPaymentRequestCode()) {
                            Logger.debug("Proxy activity received a payment result (resultCode=%d resultData=%s)",
                                    Integer.valueOf(result.getCode()), result.getData());
                            XPayments.Result parsedResult;
                            try {
                                parsedResult = XPayments.Result.fromResultIntent(result.getData());
                            } catch (Exception e) {
                                Logger.errorD(e,
                                        "Failed to parse the payment activity's result for a billing flow (sku=%s order_id=%d)",
                                        orderInfo.skuNe, orderInfo.orderId);
                                parsedResult = null;
                            }
                            if (parsedResult == null) {
                                Logger.debug("Payment activity didn't return any result, will check order status with the server (sku=%s order_id=%d)..",
                                        orderInfo.skuNe, orderInfo.orderId);
                                resolvedByCompletion = false;
                                shouldQueryStatus = true;
                            } else if (parsedResult.getStatus() == XPayments.Status.COMPLETED) {
                                FutureUtils.ifCompleted(purchaseManager.completeBillingFlow(parsedResult, orderInfo,
                                        bundleContentResolver,
                                        (info, invoiceId, maybe) -> _lambda$onProxyActivityClosed$8(info, invoiceId, maybe),
                                        BillingClientImplPrivonor.threadPoolOf(BillingClientImplPrivonor.this)),
                                        optional -> _lambda$onProxyActivityClosed$11(newFuture, orderInfo, (Optional) optional),
                                        error -> _lambda$onProxyActivityClosed$12(orderInfo, newFuture, error),
                                        BillingClientImplPrivonor.threadPoolOf(BillingClientImplPrivonor.this).getExecutorService());
                            } else {
                                if (parsedResult.getStatus() == XPayments.Status.CANCELLED) {
                                    // A cancellation still goes to the server, now with the
                                    // invoice id from the result. A payment the server reports as
                                    // DONE is therefore still granted.
                                    expectedInvoiceId = (Long) PrivonorUtils.extractInvoiceIdFromResult(parsedResult).orElse(null);
                                    Logger.debug("Payment activity has closed with `canceled`, but will double-check with the server (sku=%s order_id=%s expected_invoice_id=%s)",
                                            orderInfo.skuNe, orderInfo.orderId,
                                            Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
                                } else {
                                    Logger.debug("Payment activity has closed with an unknown result (status=%s), will check order status with the server (sku=%s order_id=%d)..",
                                            parsedResult.getStatus().toString(), orderInfo.skuNe, orderInfo.orderId);
                                }
                                resolvedByCompletion = false;
                                shouldQueryStatus = true;
                            }
                        } else if (result != null) {
                            Logger.errorD("Payments activity returned an unexpected request code (expected=%d actual=%d sku=%s order_id=%d)",
                                    BillingClientImplPrivonor.getPaymentRequestCode(), result.getRequestCode(),
                                    orderInfo.skuNe, orderInfo.orderId);
                            // A foreign request code fails at once without querying, since
                            // shouldQueryStatus stays false.
                            FutureUtils.completeAsLeft(newFuture,
                                    Error.of("Payments activity closed unexpectedly (unexpected request code)")
                                    .toBillingResult());
                            expectedInvoiceId = null;
                            resolvedByCompletion = false;
                        } else {
                            Logger.errorD("Payments activity closed unexpectedly, checking order status with the server (sku=%s order_id=%d)..",
                                    orderInfo.skuNe, orderInfo.orderId);
                            expectedInvoiceId = null;
                            resolvedByCompletion = false;
                            shouldQueryStatus = true;
                        }
                        if (shouldQueryStatus) {
                            // Throwables from the query become a logged Left, and a successful
                            // list is wrapped with Optional.of before completing newFuture.
                            FutureUtils.ifCompleted(FutureUtils.recoverAsLeft(BillingClientImplPrivonor.queryOrderStatus(orderInfo,
                                    expectedInvoiceId, sandboxEnabled, paymentsConfig.isQueryCancellationReasonEnabled(),
                                    bundleContentResolver, retryPolicy, retryCanceller,
                                    BillingClientImplPrivonor.threadPoolOf(BillingClientImplPrivonor.this)),
                                    error -> _lambda$onProxyActivityClosed$13(orderInfo, error),
                                    BillingClientImplPrivonor.threadPoolOf(BillingClientImplPrivonor.this).getExecutorService()),
                                    either -> _lambda$onProxyActivityClosed$14(newFuture, (Either) either),
                                    BillingClientImplPrivonor.threadPoolOf(BillingClientImplPrivonor.this).getExecutorService());
                        } else if (!resolvedByCompletion && !newFuture.isDone()) {
                            Logger.errorD("Payment future was not resolved by any branch (sku=%s order_id=%d)",
                                    orderInfo.skuNe, orderInfo.orderId);
                            FutureUtils.completeAsLeft(newFuture,
                                    Error.of("Payment flow ended in an unexpected state (sku=%s order_id=%d)",
                                    orderInfo.skuNe, orderInfo.orderId).toBillingResult());
                        }
                        // The navigation listener is removed right after the close is handled,
                        // whether or not the result has arrived yet.
                        maybeNavigationEventListener.ifPresent(NavigationEventManager::removeListener);
                    } catch (Exception e) {
                        failPaymentFlow.accept(Error.of(e, "Payment flow could not be concluded (sku=%s order_id=%d)",
                                orderInfo.skuNe, orderInfo.orderId));
                    }
                }

                private static Maybe _lambda$onProxyActivityClosed$5(Maybe maybe) {
                    return maybe;
                }

                public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
                    if (intent == null) {
                        return;
                    }
                    activity.startActivityForResult(intent, requestCode);
                }
            });
        } else {
            FutureUtils.completeAsLeft(newFuture,
                    BillingResult.forWrongState("LaunchBillingFlow",
                    BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), billingConnectionStateInternal));
        }
    }


    // A failed order completes future with that result; an OrderInfo opens the payment page.
    // Exceptions from either path are reported through errorHandler with the SKU.
    private void handleOrderCreationResult(Either either, CompletableFuture future,
            ConfigWithoutIntegration.Payments.EventListeners listeners, String payload, Consumer errorHandler,
            Activity activity, boolean launchFlag, ConfigWithoutIntegration.Payments payments,
            ConfigWithoutIntegration.Common common, AsyncRetryScheduler.Canceller canceller, ProductDetails details) {
        try {
            BillingClientImplPrivonor self = this;
            either.voidFold((Consumer<BillingResult>) result -> completeLaunchFutureAsFailed(future, result),
                    (Consumer<OrderInfo>) info -> self.openPaymentForOrder(listeners, payload, errorHandler, activity,
                            launchFlag, payments, common, future, canceller, info));
        } catch (Exception e) {
            errorHandler.accept(Error.of(e, "Payment flow could not be set up (sku=%s)", details.getProductId()));
        }
    }


    private static void logLaunchAuthenticatedTiming(String message) {
        Logger.verbose(message);
    }


    private void onOrderCreationResult(CompletableFuture future,
            ConfigWithoutIntegration.Payments.EventListeners listeners, String payload, Consumer errorHandler,
            Activity activity, boolean launchFlag, ConfigWithoutIntegration.Payments payments,
            ConfigWithoutIntegration.Common common, AsyncRetryScheduler.Canceller canceller, ProductDetails details,
            Either either) {
        BillingClientImplPrivonor self = this;
        // Continues on the main thread before acting on the created order.
        scheduleOnMainThread(() -> self.handleOrderCreationResult(either, future, listeners, payload, errorHandler,
                activity, launchFlag, payments, common, canceller, details));
    }


    private static void logLaunchTotalTiming(String message) {
        Logger.verbose(message);
    }


    private void notifyPurchaseFailed(Supplier fallbackError,
            ConfigWithoutIntegration.Payments.EventListeners listeners, BillingResult result) {
        // A plain cancellation is replaced by the more detailed error from the supplier
        BillingResult reportedResult = result == BillingResultHelper.USER_CANCELED
                ? ((Error) fallbackError.get()).toBillingResult(result.getResponseCode()) : result;
        getListener().onPurchasesUpdated(reportedResult, null);
        if (result.getResponseCode() == 1 && listeners != null && listeners.getCancelledListener() != null) {
            listeners.getCancelledListener().onCancelled();
        }
    }


    private void notifyPurchasesCompleted(ConfigWithoutIntegration.Payments.EventListeners listeners, List list) {
        getListener().onPurchasesUpdated(BillingResultHelper.OK, list);
        if (listeners != null && listeners.getCompletedListener() != null) {
            listeners.getCompletedListener().onCompleted();
        }
    }


    // An empty Optional means the flow completed with nothing to report; neither the purchases
    // listener nor the completed listener is called.
    private void notifyPurchasesIfPresent(ConfigWithoutIntegration.Payments.EventListeners listeners,
            Optional purchases) {
        BillingClientImplPrivonor self = this;
        purchases.ifPresent((Consumer<List>) list -> self.notifyPurchasesCompleted(listeners, list));
    }


    private void dispatchPurchaseResult(Either either, Supplier fallbackError,
            ConfigWithoutIntegration.Payments.EventListeners listeners) {
        BillingClientImplPrivonor self = this;
        either.voidFold((Consumer<BillingResult>) result -> self.notifyPurchaseFailed(fallbackError, listeners,
                result), (Consumer<Optional>) purchases -> self.notifyPurchasesIfPresent(listeners, purchases));
    }


    private void dispatchPurchaseResultIfNotClosed(Either either, Supplier fallbackError,
            ConfigWithoutIntegration.Payments.EventListeners listeners) {
        BillingClientImplPrivonor self = this;
        getBillingConnectionStateInternal()
                .ifNotClosed(() -> self.dispatchPurchaseResult(either, fallbackError, listeners));
    }


    // The total timer stops on the worker thread, then closure is re-checked on the main thread
    // before dispatch.
    private void onLaunchBillingFlowFinished(StartStopWatch watch, Supplier fallbackError,
            ConfigWithoutIntegration.Payments.EventListeners listeners, Either either) {
        if (watch != null) {
            watch.stop("[LaunchBillingFlow] Total", message -> logLaunchTotalTiming(message));
        }
        BillingClientImplPrivonor self = this;
        scheduleOnMainThread(() -> self.dispatchPurchaseResultIfNotClosed(either, fallbackError, listeners));
    }


    private static void stopLaunchAuthenticatedWatch(StartStopWatch watch) {
        watch.stop("[LaunchBillingFlow] Authenticated", message -> logLaunchAuthenticatedTiming(message));
    }


    private static BillingResult toLaunchAuthenticationFailure(String token, Throwable e) {
        Error error = Error.of(e, "Payment flow could not authenticate (token=%s)", token);
        Logger.errorD(error);
        return error.toBillingResult();
    }


    private static void completeLaunchFutureAsFailed(CompletableFuture future, BillingResult result) {
        FutureUtils.completeAsLeft(future, result);
    }


    private static Optional<ConfigWithoutIntegration.Payments.EventListeners.ILoadedListener> findLoadedListener(ConfigWithoutIntegration.Payments.EventListeners listeners) {
        return Optional.ofNullable(listeners.getLoadedListener());
    }


    private static Uri toAppRedirectUri(String target) {
        return Uri.parse("app://" + target);
    }


    // Default failure when retries are exhausted and the caller supplied no failure result.
    private static BillingResult buildExhaustedAttemptsResult(AccessToken token) {
        return Error.of("Exhausted all attempts to query actual invoice status (token=%s)", token.getToken())
                .toBillingResult();
    }


    // Called when the retry policy runs out of attempts. It prefers the caller's supplier, so each
    // flow reports its own failure and response code.
    private static BillingResult resolveExhaustedAttempts(AccessToken accessToken, Long expectedInvoiceId,
            Supplier<BillingResult> fallbackResult) {
        Logger.warnD("Were unable to get a final invoice status after multiple attempts, the order was either unexpectedly canceled or got stuck in processing (access_token=%s expected_invoice_id=%s)",
                accessToken.getToken(), Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
        return OptionalUtils.fold(Optional.ofNullable(fallbackResult), Supplier::get,
                () -> buildExhaustedAttemptsResult(accessToken));
    }


    // A failed status request ends retrying at once through a terminate action instead of trying
    // again.
    private static Either terminateOnStatusError(AccessToken accessToken, Long expectedInvoiceId, Error e) {
        return Either.left(AsyncRetryScheduler.Action.forTerminate(Error.of("Failed to fetch invoice status (access_token=%s expected_invoice_id=%s): '%s'",
                accessToken.getToken(), Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"), e)));
    }


    // expectedInvoiceId is unboxed, so callers must already know it is non-null, as
    // evaluateOrderStatus does.
    private static boolean isExpectedInvoice(Long expectedInvoiceId, Server.OrderStatusInfo.Invoice invoice) {
        return invoice.getInvoiceId() == expectedInvoiceId.longValue();
    }


    private static String getInvoiceStatusName(Server.OrderStatusInfo.Invoice invoice) {
        return invoice.getStatus().toString();
    }


    // Judges one status response. It records every reported invoice for the exhausted case,
    // narrows to the expected invoice when one is known, and succeeds only with a definitive
    // invoice; otherwise it asks the scheduler to try again. Example: expecting 42 while only 40
    // and 41 are reported retries; 42 not yet finished also retries; 42 DONE returns that invoice.
    private static Either evaluateOrderStatus(AtomicReference lastInvoices, Long expectedInvoiceId,
            AccessToken accessToken, Server.OrderStatusInfo info) {
        List invoices = info.getInvoices();
        // Saved before any filtering, so resolveExhaustedAgainstOrder can later choose among every
        // invoice the server reported, not only the expected one.
        lastInvoices.set(invoices);
        if (invoices.isEmpty()) {
            // An order without invoices is treated as canceled
            invoices = ImmutableListBuilder.of(new Server.OrderStatusInfo.Invoice(InvoicesDataResponse.Status.CANCELED, -1L, null));
        } else if (expectedInvoiceId != null) {
            List list = (List) invoices.stream().filter(invoice -> isExpectedInvoice(expectedInvoiceId, (Server.OrderStatusInfo.Invoice) invoice))
                    .collect(Collectors.toList());
            // The expected invoice is not reported yet: retry without judging the other invoices.
            if (list.isEmpty()) {
                Logger.debug("Expected invoice is not in the order status yet, will query again (expected_invoice_id=%d reported_invoices=%d)",
                        expectedInvoiceId, Integer.valueOf(invoices.size()));
                return Either.left(AsyncRetryScheduler.Action.forTryAgain());
            }
            invoices = list;
        }
        Optional optional = selectDefinitiveInvoice(invoices);
        // The message is built only at DEBUG level, because it scans the invoices for the highest
        // id.
        if (!optional.isPresent() && Logger.isAllowed(LogLevel.DEBUG)) {
            Logger.debug("Waiting on a definitive invoice status, will attempt to query the status again (token=%s last_known_status=%s)",
                    accessToken.getToken(),
                    invoices.stream().max(INVOICES_BY_RECENCY)
                            .map(invoice -> getInvoiceStatusName((Server.OrderStatusInfo.Invoice) invoice)).orElse("n/a"));
        }
        // Present: a Right with the invoice. Absent: a Left with a try-again action for the
        // scheduler.
        return Either.ofOptional(optional, AsyncRetryScheduler.Action::forTryAgain);
    }


    private static CompletableFuture queryInvoiceStatusAttempt(AccessToken accessToken, Long expectedInvoiceId,
            boolean trackOnlyKnownInvoice, ThreadPool pool, AtomicReference lastInvoices) {
        Logger.debug("Trying to acquire invoice status (access_token=%s expected_invoice_id=%s)", accessToken.getToken(),
                Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
        // One attempt: an error from the status request becomes a terminate action, and a response
        // goes to evaluateOrderStatus.
        return FutureUtils.fold(Server.queryOrderStatusAsync(accessToken, trackOnlyKnownInvoice, pool.getExecutorService()),
                e -> terminateOnStatusError(accessToken, expectedInvoiceId, e),
                info -> evaluateOrderStatus(lastInvoices, expectedInvoiceId, accessToken, info),
                pool.getExecutorService());
    }


    private static Either resolveRetryFailure(AccessToken token, Long expectedInvoiceId, AtomicReference lastInvoices,
            AsyncRetryScheduler.Failure failure) {
        return resolveExhaustedAgainstOrder(failure, token, expectedInvoiceId, (List) lastInvoices.get());
    }


    private static Server.OrderStatusInfo.Invoice logReceivedInvoice(Long expectedInvoiceId,
            Server.OrderStatusInfo.Invoice invoice) {
        Logger.debug("Received an invoice status: '%s' (completed_order_id=%d invoice_id=%d expected_invoice_id=%s)",
                invoice.getStatus(), invoice.getCompletedOrderId().orElse(Long.valueOf(-1L)),
                Long.valueOf(invoice.getInvoiceId()),
                Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
        return invoice;
    }


    // Turns a scheduler failure into either a final invoice chosen from the last reported invoices
    // or a failure result, then logs any invoice obtained.
    private static Either finishInvoiceStatusQuery(AccessToken accessToken, Long expectedInvoiceId,
            AtomicReference lastInvoices, Either either) {
        return either.flatMapLeft((Function<AsyncRetryScheduler.Failure, Either>) failure -> resolveRetryFailure(accessToken,
                expectedInvoiceId, lastInvoices, failure)).mapRight(invoice -> logReceivedInvoice(expectedInvoiceId, (Server.OrderStatusInfo.Invoice) invoice));
    }


    // Code 6 when failures count as errors, otherwise 1. The order flow supplies it as its
    // exhausted-retries result.
    private static BillingResult buildOrderStatusQueryFailure(OrderInfo info, boolean isFailureAnError) {
        return Error.of("Payment flow has failed because order status couldn't be queried (order_id=%s sku=%s)",
                Long.valueOf(info.orderId), info.skuNe).toBillingResult(isFailureAnError ? 6 : 1);
    }


    private static CompletableFuture completedWithFailure(BillingResult result) {
        return FutureUtils.completed(Either.left(result));
    }


    private static Either buildBillingFlowResult(OrderInfo info, Server.OrderStatusInfo.Invoice invoice,
            Maybe bundleContents) {
        return createBillingFlowResult(info, invoice.getInvoiceId(), bundleContents);
    }


    // DONE resolves bundle contents for the ordered SKU and then builds purchases. Otherwise a
    // real invoice (id other than -1) fails with code 6 when failures count as errors. The -1
    // invoice that stands for an order without invoices, and every other case, report a
    // cancellation with code 1.
    private static CompletableFuture handleInvoiceStatus(OrderInfo info,
            PrivonorPurchaseManager.IBundleContentResolver resolver, ThreadPool pool, boolean isFailureAnError,
            Server.OrderStatusInfo.Invoice invoice) {
        Logger.debug("Received an order status from the server: '%s' (order_id=%d completed_order_id=%d sku=%s invoice_id=%d)",
                invoice.getStatus(), Long.valueOf(info.orderId),
                invoice.getCompletedOrderId().orElse(Long.valueOf(-1L)), info.skuNe,
                Long.valueOf(invoice.getInvoiceId()));
        if (invoice.getStatus() == InvoicesDataResponse.Status.DONE) {
            return FutureUtils.map(resolver.resolveBundleContentsAsync(info.skuNe),
                    bundleContents -> buildBillingFlowResult(info, invoice, bundleContents), pool.getExecutorService());
        }
        if (isFailureAnError && invoice.getInvoiceId() != -1L) {
            return FutureUtils.completed(Either.left(Error.of("Payment flow has failed (order_id=%d sku=%s status=%s)",
                    Long.valueOf(info.orderId), info.skuNe, invoice.getStatus()).toBillingResult(6)));
        }
        return FutureUtils.completed(Either.left(Error.of("Payment flow has been canceled (order_id=%d sku=%s)",
                Long.valueOf(info.orderId), info.skuNe).toBillingResult(1)));
    }


    private static CompletableFuture buildOrderStatusResult(OrderInfo info,
            PrivonorPurchaseManager.IBundleContentResolver resolver, ThreadPool pool, boolean isFailureAnError,
            Either either) {
        // Exceptions thrown while choosing the branch become a Left rather than a failed future.
        try {
            return (CompletableFuture) either.fold((Function<BillingResult, CompletableFuture>) result -> completedWithFailure(result),
                    (Function<Server.OrderStatusInfo.Invoice, CompletableFuture>) invoice -> handleInvoiceStatus(info,
                            resolver, pool, isFailureAnError, invoice));
        } catch (Exception e) {
            return FutureUtils.completed(Either.left(Error.of(e,
                    "Couldn't build the order status result (order_id=%d sku=%s)", Long.valueOf(info.orderId),
                    info.skuNe).toBillingResult()));
        }
    }


    private static BillingResult logOrderStatusFailure(BillingResult result) {
        Logger.debug(result.toString());
        return result;
    }


    private static Either logOrderStatusFailureIfAny(Either either) {
        // Failures are logged at debug level only and passed through unchanged.
        return either.mapLeft((Function<BillingResult, BillingResult>) result -> logOrderStatusFailure(result));
    }


    private static void notifyProductDetailsFailure(ProductDetailsResponseListener listener,
            BillingResult result) {
        listener.onProductDetailsResponse(result, null);
    }


    private static void notifyProductDetailsSuccess(ProductDetailsResponseListener listener, List list) {
        listener.onProductDetailsResponse(BillingResultHelper.OK, list);
    }


    private static void dispatchProductDetailsResult(Either either, ProductDetailsResponseListener listener) {
        either.voidFold((Consumer<BillingResult>) result -> notifyProductDetailsFailure(listener, result),
                (Consumer<List>) list -> notifyProductDetailsSuccess(listener, list));
    }


    private void dispatchProductDetailsResultIfNotClosed(Either either, ProductDetailsResponseListener listener) {
        getBillingConnectionStateInternal().ifNotClosed(() -> dispatchProductDetailsResult(either, listener));
    }


    // Assembles product details on the worker thread, timing assembly and total, then delivers on
    // the main thread when the client is still open.
    private void onVirtualItemsFetched(StartStopWatch watch, QueryProductDetailsParams params,
            ConfigWithoutIntegration.Common common, ProductDetailsResponseListener listener, Map virtualItems) {
        StartStopWatch assemblyWatch;
        if (watch != null) {
            assemblyWatch = new StartStopWatch();
        } else {
            assemblyWatch = null;
        }
        Either either = assembleQueryProductDetailsResult(params, virtualItems, common.isSkipNonExistentProductsOnQuery(),
                common.isAllowBundlesAsInApp(), common.isAllowVirtualCurrencyAsInApp(), productDetailsMemo::getOrBuild);
        if (assemblyWatch != null) {
            assemblyWatch.stop("[QueryProductDetails] Assembled product details",
                    message -> logQueryDetailsAssembledTiming(message));
        }
        if (watch != null) {
            watch.stop("[QueryProductDetails] Total", message -> logQueryDetailsTotalTiming(message));
        }
        BillingClientImplPrivonor self = this;
        scheduleOnMainThread(() -> self.dispatchProductDetailsResultIfNotClosed(either, listener));
    }


    // Covers throwables from fetch or assembly; only the SKU count is reported, not the SKUs.
    private static void onVirtualItemsFetchFailed(Consumer errorHandler, Set skus, Throwable e) {
        errorHandler.accept(Error.of(e, "Product details fetch or assembly gave up (sku_count=%d)",
                Integer.valueOf(skus.size())));
    }


    private static void logWrongConnectionStateForQuery(IBillingConnectionStatePrivonor connectionState) {
        Logger.debug(MiscUtils.buildWrongConnectionStateErrorMessage("[QueryProductDetails]",
                BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), connectionState));
    }


    private static void notifyProductDetailsRequestFailed(ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(BillingResult.create(6, "Failed to create a product details query request"),
                null);
    }


    private void notifyProductDetailsRequestFailedIfNotClosed(ProductDetailsResponseListener listener) {
        getBillingConnectionStateInternal().ifNotClosed(() -> notifyProductDetailsRequestFailed(listener));
    }


    // Fetches product details under the lock when authenticated. In any other state it logs,
    // unless closed, and reports code 6 on the main thread.
    private void fetchProductDetailsAuthenticated(QueryProductDetailsParams params,
            ConfigWithoutIntegration.Common common, StartStopWatch watch, ProductDetailsResponseListener listener,
            Consumer errorHandler, AuthPayload payload) {
        synchronized (this) {
            IBillingConnectionStatePrivonor billingConnectionStateInternal = getBillingConnectionStateInternal();
            if (billingConnectionStateInternal instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) billingConnectionStateInternal;
                Object[] args = new Object[1];
                // Requested ids are collected into a set, so [a, b, a] is fetched as two SKUs and
                // logged as sku_count=2. Each requested product is still resolved against the map
                // separately.
                Set skus = params.getProductList().stream().map(QueryProductDetailsParams.Product::getProductId)
                        .collect(Collectors.toSet());
                args[0] = skus.size();
                Logger.debug("Fetching virtual items from the server (sku_count=%d)", args);
                PrivonorStoreManager storeManager = authenticated.getStoreManager();
                ThreadPool threadPool = this.threadPool;
                Consumer fetchTimingSink = watch != null ? (fetchWatch -> stopQueryDetailsFetchedWatch((StartStopWatch) fetchWatch)) : null;
                BillingClientImplPrivonor self = this;
                FutureUtils.ifCompleted(fetchVirtualItemsBySkusAsync(storeManager, common, skus, threadPool, fetchTimingSink),
                        virtualItems -> self.onVirtualItemsFetched(watch, params, common, listener, (Map) virtualItems),
                        e -> onVirtualItemsFetchFailed(errorHandler, skus, e),
                        this.threadPool.getExecutorService());
            } else {
                billingConnectionStateInternal.ifNotClosed(() -> logWrongConnectionStateForQuery(billingConnectionStateInternal));
                BillingClientImplPrivonor self = this;
                scheduleOnMainThread(() -> self.notifyProductDetailsRequestFailedIfNotClosed(listener));
            }
        }
    }


    private static void notifyProductDetailsError(ProductDetailsResponseListener listener, Error e) {
        listener.onProductDetailsResponse(e.toBillingResult(), null);
    }


    private void notifyProductDetailsErrorIfNotClosed(ProductDetailsResponseListener listener, Error e) {
        getBillingConnectionStateInternal().ifNotClosed(() -> notifyProductDetailsError(listener, e));
    }


    // Logs the error, then reports its result on the main thread if the client is still open.
    private void onProductDetailsError(ProductDetailsResponseListener listener, Error e) {
        Logger.errorD(e);
        BillingClientImplPrivonor self = this;
        scheduleOnMainThread(() -> self.notifyProductDetailsErrorIfNotClosed(listener, e));
    }


    private static void logQueryDetailsAuthenticatedTiming(String message) {
        Logger.verbose(message);
    }


    private static void stopQueryDetailsAuthenticatedWatch(StartStopWatch watch) {
        watch.stop("[QueryProductDetails] Authenticated", message -> logQueryDetailsAuthenticatedTiming(message));
    }


    // Turns a throwable from authentication into a logged failure, so voidFold sees a Left.
    private static BillingResult toProductDetailsQueryFailure(QueryProductDetailsParams params, Throwable e) {
        Error error = Error.of(e, "Product details query gave up (sku_count=%d)",
                Integer.valueOf(params.getProductList().size()));
        Logger.errorD(error);
        return error.toBillingResult();
    }


    private static void notifyProductDetailsQueryFailure(ProductDetailsResponseListener listener,
            BillingResult result) {
        listener.onProductDetailsResponse(result, null);
    }


    private void notifyProductDetailsQueryFailureIfNotClosed(ProductDetailsResponseListener listener,
            BillingResult result) {
        getBillingConnectionStateInternal().ifNotClosed(() -> notifyProductDetailsQueryFailure(listener, result));
    }


    private void onProductDetailsQueryFailure(ProductDetailsResponseListener listener, BillingResult result) {
        BillingClientImplPrivonor self = this;
        scheduleOnMainThread(() -> self.notifyProductDetailsQueryFailureIfNotClosed(listener, result));
    }


    private static void logQueryDetailsFetchedTiming(String message) {
        Logger.verbose(message);
    }


    private static void stopQueryDetailsFetchedWatch(StartStopWatch watch) {
        watch.stop("[QueryProductDetails] Fetched virtual items", message -> logQueryDetailsFetchedTiming(message));
    }


    private static void logQueryDetailsAssembledTiming(String message) {
        Logger.verbose(message);
    }


    private static void logQueryDetailsTotalTiming(String message) {
        Logger.verbose(message);
    }


    private static void notifyPurchaseHistoryNotSupported(PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(BillingResultHelper.NOT_SUPPORTED, null);
    }


    private static void logQueryPurchasesAuthenticatedTiming(String message) {
        Logger.verbose(message);
    }


    private static void stopQueryPurchasesAuthenticatedWatch(StartStopWatch watch) {
        watch.stop("[QueryPurchases] Authenticated", message -> logQueryPurchasesAuthenticatedTiming(message));
    }


    // Returned as it is, so concurrent queryPurchasesAsync calls share one request and its result.
    private static CompletableFuture awaitPendingPurchasesQuery(CompletableFuture future) {
        Logger.debug("Found a pending purchases fetch request, waiting on it..");
        return future;
    }


    private static void logQueryPurchasesFetchedTiming(String message) {
        Logger.verbose(message);
    }


    private static void stopQueryPurchasesFetchedWatch(StartStopWatch watch) {
        watch.stop("[QueryPurchases] Fetched purchases", message -> logQueryPurchasesFetchedTiming(message));
    }


    // Removes the stored pending query from the state, so the next queryPurchasesAsync starts a
    // new one.
    private void clearPendingPurchasesQuery(BillingConnectionStatePrivonor.IAuthenticated authenticated,
            CompletableFuture future) {
        Logger.debug("Removing existing pending purchases fetch request");
        setBillingConnectionState(authenticated.withPurchasesQueryFutureI(null));
    }


  // Carries the state that made startConnection refuse, so handleWrongConnectionState can choose
  // the listener result from it.
  private static final class WrongConnectionState {
    final IBillingConnectionState connectionState;

    WrongConnectionState(IBillingConnectionState connectionState) {
      this.connectionState = connectionState;
    }
  }


  // Clears the pending query under the lock once it finishes, whether it succeeded or failed.
  private void onPurchasesQueryResult(Either purchasesResult) {
    synchronized (this) {
      if (getBillingConnectionStateInternal() instanceof BillingConnectionStatePrivonor.IAuthenticated) {
        final BillingConnectionStatePrivonor.IAuthenticated authenticatedState = (BillingConnectionStatePrivonor.IAuthenticated) getBillingConnectionStateInternal();
        authenticatedState.getPurchasesQueryFuture()
            .ifPresent(future -> clearPendingPurchasesQuery(authenticatedState, (CompletableFuture) future));
      }
    }
  }


  // Starts the purchase manager query with the query-purchases retry profile, stores it in the
  // state so concurrent callers reuse it, and clears it when it completes. It must run under the
  // lock.
  private CompletableFuture startPurchasesQuery(BillingConnectionStatePrivonor.IAuthenticated authenticatedState, AuthPayload authPayload, QueryPurchasesParams queryPurchasesParams, StartStopWatch watch) {
    Logger.debug("No pending purchases fetch request found, creating a new one..");
    final CompletableFuture purchasesQueryFuture = authenticatedState.getPurchaseManager().query(authPayload.authenticatorWithToken.authToken,
        queryPurchasesParams,
        AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(getConfig().getCommon().getRetryPolicies(),
            RetryPolicies::getQueryPurchasesRetryProfileOverride,
            RetryProfile::getDefault),
        threadPool,
        watch != null ? (w -> stopQueryPurchasesFetchedWatch(w)) : null);

    // Stored before the completion hook is attached, so the hook has a stored query to clear.
    setBillingConnectionState(authenticatedState.withPurchasesQueryFutureI(purchasesQueryFuture));
    FutureUtils.ifCompleted(purchasesQueryFuture, result -> onPurchasesQueryResult((Either) result), threadPool.getExecutorService());
    return purchasesQueryFuture;
  }


  private static void logPurchasesQueryError(Error error) {
    Logger.errorD(error);
  }


  // Under the lock, either reuses the query in flight or starts one; both paths map the
  // QueryResult to its purchases.
  private CompletableFuture queryPurchasesWhenAuthenticated(QueryPurchasesParams queryPurchasesParams, StartStopWatch watch, AuthPayload authorizedState) {
    synchronized (this) {
      final IBillingConnectionState connectionState = getBillingConnectionStateInternal();
      if (!(connectionState instanceof BillingConnectionStatePrivonor.IAuthenticated)) {
        final Error activationError = Error.of(MiscUtils.buildWrongConnectionStateErrorMessage("[QueryPurchases]", BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), connectionState));
        connectionState.ifNotClosed(() -> logPurchasesQueryError(activationError));

        return FutureUtils.completedAsLeft(activationError.toBillingResult());
      }

      final BillingConnectionStatePrivonor.IAuthenticated authenticatedState = (BillingConnectionStatePrivonor.IAuthenticated) connectionState;
      return FutureUtils.mapRight(OptionalUtils.fold(authenticatedState.getPurchasesQueryFuture(),
          f -> awaitPendingPurchasesQuery((CompletableFuture) f),
          () -> startPurchasesQuery(authenticatedState, authorizedState, queryPurchasesParams, watch)),
          PrivonorPurchaseManager.QueryResult::getPurchases, threadPool.getExecutorService());
    }
  }


  private static void logWatchMessage(String message) {
    Logger.verbose(message);
  }


  private static void notifyPurchasesError(PurchasesResponseListener listener, BillingResult result) {
    listener.onQueryPurchasesResponse(result, null);
  }


  private static void notifyPurchasesSuccess(PurchasesResponseListener listener, List purchases) {
    listener.onQueryPurchasesResponse(BillingResultHelper.OK, purchases);
  }


  private static void dispatchPurchasesResult(Either result, PurchasesResponseListener listener) {
    result.voidFold(
        (Consumer<BillingResult>) error -> notifyPurchasesError(listener, error),
        (Consumer<List>) purchases -> notifyPurchasesSuccess(listener, purchases)
    );
  }


  private void dispatchPurchasesResultOnConnection(Either result, PurchasesResponseListener listener) {
    getBillingConnectionStateInternal().ifNotClosed(() -> dispatchPurchasesResult(result, listener));
  }


  // Stops the total timer, then posts delivery to the main thread, where closure is checked.
  private void finishQueryPurchases(StartStopWatch watch,
                                    PurchasesResponseListener listener,
                                    Either purchasesResult) {
    if (watch != null) {
      watch.stop("[QueryPurchases] Total", x -> logWatchMessage(x));
    }

    scheduleOnMainThread(() -> dispatchPurchasesResultOnConnection(purchasesResult, listener));
  }


  // A SKU with no entry in the fetch results counts as not a bundle rather than as an error.
  private static Either emptyBundleResult() {
    return Either.right(Maybe.none());
  }


  private static Maybe bundleDetailsOf(ProductDetails productDetails) {
    return Maybe.ofNullable(productDetails.getBundleDetails());
  }


  // A fetched item becomes ProductDetails; null bundle details on it give Maybe.none.
  private static Either bundleDetailsFromItem(FetchedVirtualItem item) {
    return ProductDetails.fromFetchedVirtualItem(item)
        .mapRight(productDetails -> bundleDetailsOf(productDetails));
  }


  private static Either emptyBundleResultFallback() {
    return Either.right(Maybe.none());
  }


  private static Either bundleDetailsFromMaybe(Maybe fetchedItemOpt) {
    return (Either) fetchedItemOpt.fold(
        (Function<FetchedVirtualItem, Either>) fetchedItem -> bundleDetailsFromItem(fetchedItem),
        () -> emptyBundleResultFallback()
    );
  }


  // A missing entry or an absent item gives Right(none); a fetch error gives a Left; a present
  // item gives its bundle details, if any.
  private static Either resolveBundleContentsFor(NonEmptyString sku, Map outcomes) {
    final Maybe outcome = Maybe.ofNullable((Either) outcomes.get(sku.getString()));
    final Either errorOrContents = (Either) outcome.orElseGet(() -> emptyBundleResult());
    final Either billingResultOrContents = errorOrContents.mapLeft((Function<Error, BillingResult>) Error::toBillingResult);
    return billingResultOrContents.flatMapRight(fetchedItemOpt -> bundleDetailsFromMaybe((Maybe) fetchedItemOpt));
  }


  private static Either failureLeftOfAborted(AsyncRetryScheduler.Failure failure, final AsyncRetryScheduler.Failure.Aborted aborted) {
    return Either.left(failure.toBillingResult());
  }


  // Used when retries ran out waiting for the expected invoice: a definitive invoice among all
  // reported ones is accepted instead, with a warning.
  private static Either answerFromReportedInvoice(final AccessToken accessToken, final Long invoiceId,
                                                  final List reportedInvoices, final Server.OrderStatusInfo.Invoice invoice) {
    Logger.warn("Expected invoice never appeared in the order, answering from every reported invoice instead " +
        "(access_token=%s expected_invoice_id=%d reported_invoices=%d)", accessToken.getToken(), invoiceId, Integer.valueOf(reportedInvoices.size()));
    return Either.right(invoice);
  }


  private static Either failureLeftOf(AsyncRetryScheduler.Failure failure) {
    return Either.left(failure.toBillingResult());
  }


  // No definitive invoice among the reported ones: the scheduler's exhausted failure is kept.
  private static Either resolveExhaustedFromOrder(final List reportedInvoices, AccessToken accessToken, Long invoiceId, final AsyncRetryScheduler.Failure failure, final AsyncRetryScheduler.Failure.Exhausted exhausted) {
    return (Either) OptionalUtils.fold(selectDefinitiveInvoice(reportedInvoices),
        direct -> answerFromReportedInvoice(accessToken, invoiceId, reportedInvoices, (Server.OrderStatusInfo.Invoice) direct),
        () -> failureLeftOf(failure));
  }


  private static Either terminatedFailureLeft(AsyncRetryScheduler.Failure failure, final AsyncRetryScheduler.Failure.Terminated terminated) {
    return Either.left(failure.toBillingResult());
  }


  private static Either cancelledFailureLeft(AsyncRetryScheduler.Failure failure, final AsyncRetryScheduler.Failure.Cancelled cancelled) {
    return Either.left(failure.toBillingResult());
  }


  // The item's own type, when it parses, decides the match; otherwise the requested type is
  // assumed and always matches. A mismatch is reported as unavailable with both types in the
  // message. By position, shouldCacheProductDetails is the bundles flag,
  // isClientReconciliationEnabled the virtual-currency flag and shouldAllowMissingPrices the skip
  // flag.
  private static Either resolveFetchedProduct(final QueryProductDetailsParams.Product product, final boolean shouldCacheProductDetails, final boolean isClientReconciliationEnabled, Function feedFetchedItem, boolean shouldAllowMissingPrices, FetchedVirtualItem fetchedItem) {
    final String requestedProductType = product.getProductType();
    final String fetchedProductTypeOrRequested = (String) fetchedItem.getVirtualItem().getType()
        .flatMap(PrivonorItemType::parse)
        .map(PrivonorItemType::getProductType)
        .orElse(requestedProductType);
    final boolean fetchedProductTypeMatches = matchesRequestedProductType(requestedProductType, fetchedProductTypeOrRequested, shouldCacheProductDetails, isClientReconciliationEnabled);
    if (fetchedProductTypeMatches) {
      return ((Either) feedFetchedItem.apply(fetchedItem)).mapRight((Function<ProductDetails, Maybe>) Maybe::of);
    } else {
      return resolveUnavailableProduct(product, Maybe.of(fetchedProductTypeOrRequested), shouldAllowMissingPrices);
    }
  }


  // Absent item: unavailable, without a type in the message.
  private static Either resolveMissingProduct(QueryProductDetailsParams.Product product, boolean shouldAllowMissingPrices) {
    return resolveUnavailableProduct(product, Maybe.none(), shouldAllowMissingPrices);
  }


  private static Either resolveProductMaybe(QueryProductDetailsParams.Product product, boolean shouldCacheProductDetails, boolean isClientReconciliationEnabled, Function feedFetchedItem, boolean shouldAllowMissingPrices, final Maybe fetchedItem) {
    return (Either) fetchedItem.fold(
        (Function<FetchedVirtualItem, Either>) fetchedItem1 -> resolveFetchedProduct(product, shouldCacheProductDetails, isClientReconciliationEnabled, feedFetchedItem, shouldAllowMissingPrices, fetchedItem1),
        () -> resolveMissingProduct(product, shouldAllowMissingPrices)
    );
  }


  // A per-SKU fetch error fails this product with that error's BillingResult.
  private static Either resolveProductEither(QueryProductDetailsParams.Product product, boolean shouldCacheProductDetails, boolean isClientReconciliationEnabled, Function feedFetchedItem, boolean shouldAllowMissingPrices, Either fetchedItemOutcome) {
    final Either fetchedItemResult = fetchedItemOutcome.mapLeft((Function<Error, BillingResult>) Error::toBillingResult);
    return fetchedItemResult.flatMapRight(fetchedItem -> resolveProductMaybe(product, shouldCacheProductDetails, isClientReconciliationEnabled, feedFetchedItem, shouldAllowMissingPrices, (Maybe) fetchedItem));
  }


  // The fetch map had no entry at all for the requested id.
  private static Either noProductOutcome(QueryProductDetailsParams.Product product) {
    return Either.left(Error.of("Fetch returned no outcome for the requested product (sku=%s)", product.getProductId()).toBillingResult());
  }


  private static String unavailableTypeMessage(QueryProductDetailsParams.Product product, String fetchedProductType) {
    return StringUtils.format("Requested product is not available as the requested type (sku=%s requested_type=%s actual_type=%s)", product.getProductId(), product.getProductType(), fetchedProductType);
  }


  private static String unavailableMessage(QueryProductDetailsParams.Product product) {
    return StringUtils.format("Requested product (sku=%s) not available", product.getProductId());
  }


  // CANCELED or any finished status counts as definitive; every other status makes the query
  // retry.
  private static boolean isInvoiceDefinitive(Server.OrderStatusInfo.Invoice invoice) {
    return invoice.getStatus() == InvoicesDataResponse.Status.CANCELED || invoice.getStatus().isFinishedStatus();
  }


  private static void notifyAlreadyConnected(BillingClientStateListener listener) {
    listener.onBillingSetupFinished(BillingResultHelper.OK);
  }


  private static void notifyAlreadyConnecting(BillingClientStateListener listener) {
    listener.onBillingSetupFinished(BillingResultHelper.ALREADY_CONNECTING);
  }


  private static void notifyServiceDisconnected(BillingClientStateListener listener) {
    listener.onBillingSetupFinished(BillingResultHelper.SERVICE_DISCONNECTED);
  }


  private static void notifySetupFailed(BillingClientStateListener listener, Error error) {
    listener.onBillingSetupFinished(error.toBillingResult());
  }


  // Chooses the result for a startConnection made outside Disconnected: OK when connected,
  // ALREADY_CONNECTING while connecting, SERVICE_DISCONNECTED once closed, and otherwise an error
  // naming Disconnected as the expected state. Each is posted to the main thread.
  private void handleWrongConnectionState(BillingClientStateListener listener, WrongConnectionState wrongState) {
    final IBillingConnectionState connectionState = wrongState.connectionState;
    if (connectionState.isConnected()) {
      Logger.warn("Client is already initialized. No need to re-initialize");
      scheduleOnMainThread(() -> notifyAlreadyConnected(listener));
    } else if (connectionState.isConnecting()) {
      Logger.warn("Client is already being initialized");
      scheduleOnMainThread(() -> notifyAlreadyConnecting(listener));
    } else if (connectionState.isClosed()) {
      Logger.warn("Client has already been disposed of and cannot be re-used, create a new instance instead");
      scheduleOnMainThread(() -> notifyServiceDisconnected(listener));
    } else {
      final Error error = Error.of(MiscUtils.buildWrongConnectionStateErrorMessage("Client initialization has been attempted while in a",
          BillingConnectionStatePrivonor.Disconnected.getInstance().toString(), connectionState));
      Logger.warn(error.toString());
      scheduleOnMainThread(() -> notifySetupFailed(listener, error));
    }
  }


  private static void logStartConnectionTotal(String message) {
    Logger.verbose(message);
  }


  // A failed setup closes the client, including shutting down its executor, before the listener
  // hears of it, so this instance cannot be set up again.
  private void failConnection(BillingClientStateListener listener, BillingResult result) {
    endConnection();
    listener.onBillingSetupFinished(result);
  }


  private static void logStartConnectionAuthenticated(String message) {
    Logger.verbose(message);
  }


  private static void stopAuthenticationWatch(StartStopWatch watch) {
    watch.stop("[StartConnection] Authenticated", s -> logStartConnectionAuthenticated(s));
  }


  // Starts authentication without waiting on it; the result stays in the state for later requests
  // to reuse.
  private void authenticateInBackground(StartStopWatch watch) {
    authenticateAsync(watch != null ? (w -> stopAuthenticationWatch(w)) : null);
  }


  // Applies the connected state only when still Connecting. If endConnection ran in between, the
  // state is Closed and the result is dropped with a warning, so the listener is not called.
  private void completeConnection(BillingClientStateListener listener,
                                  ConfigWithoutIntegration.Common common, StartStopWatch watch, IBillingConnectionStatePrivonor connectedState) {
    synchronized (this) {
      if (getBillingConnectionStateInternal().isConnecting()) {
        setBillingConnectionState(connectedState);
        listener.onBillingSetupFinished(BillingResultHelper.OK);
        // Authenticate right away unless it is deferred until first needed
        if (!common.isDeferredAuthenticationEnabled()) {
          scheduleOnMainThread(() -> authenticateInBackground(watch));
        }
      } else {
        Logger.warn(BillingResult.forWrongState("StartConnection",
            BillingConnectionStatePrivonor.Connecting.getStaticName(), getBillingConnectionStateInternal())
            .toString());
      }
    }
  }


  // Runs on the main thread; the total timer covers the whole setup chain.
  private void finishStartConnection(StartStopWatch watch, Either connectionResult, BillingClientStateListener listener,
                                     ConfigWithoutIntegration.Common common) {
    if (watch != null) {
      watch.stop("[StartConnection] Total", s -> logStartConnectionTotal(s));
    }
    connectionResult.voidFold(
        (Consumer<BillingResult>) result -> failConnection(listener, result),
        (Consumer<IBillingConnectionStatePrivonor>) connectedState -> completeConnection(listener, common, watch, connectedState)
    );
  }


  private void scheduleFinishStartConnection(StartStopWatch watch, BillingClientStateListener listener,
                                             ConfigWithoutIntegration.Common common, Either connectionResult) {
    scheduleOnMainThread(() -> finishStartConnection(watch, connectionResult, listener, common));
  }


  private void handleConnectionOutcome(BillingClientStateListener listener, StartStopWatch watch,
                                       ConfigWithoutIntegration.Common common, Either outcome) {
    outcome.voidFold(
        (Consumer<WrongConnectionState>) wrongState -> handleWrongConnectionState(listener, wrongState),
        (Consumer<Either>) connectionResult -> scheduleFinishStartConnection(watch, listener, common, connectionResult)
    );
  }


  // An empty Optional, which startConnectionLocked produces when the client closed before setup
  // ran, ends the call without notifying the listener.
  private void handleOptionalConnectionOutcome(BillingClientStateListener listener, StartStopWatch watch,
                                               ConfigWithoutIntegration.Common common, Optional outcome) {
    outcome.ifPresent((Consumer<Either>) either -> handleConnectionOutcome(listener, watch, common, either));
  }


  private static Pair pairDomains(Optional productionDomain, Optional sandboxDomain) {
    return Pair.create(productionDomain, sandboxDomain);
  }


  // Overrides apply when at least one domain is set; the unset one is passed to the builder as
  // null.
  private static Optional domainOverridesOf(ConfigWithoutIntegration.Payments.DomainOverrideConfig config) {
    final Optional productionDomain = Optional.ofNullable(config.getProductionDomain());
    final Optional sandboxDomain = Optional.ofNullable(config.getSandboxDomain());
    return OptionalUtils.of(productionDomain.isPresent() || sandboxDomain.isPresent(),
        () -> pairDomains(productionDomain, sandboxDomain));
  }


  // The same domain config is set for both payment page versions; future completes after applying,
  // so the next setup step follows only then.
  private static void applyDomainOverrides(Pair domains, CompletableFuture future) {
    final PayStationDomainConfig domainConfig = PayStationDomainConfig.newBuilder()
        .setProductionDomain((String) ((Optional) domains.first).orElse(null))
        .setSandboxDomain((String) ((Optional) domains.second).orElse(null)).build();
    XPayments.setCustomDomainConfig(CustomDomainConfig.newBuilder()
        .setDomainConfig(XPayments.PayStationVersion.V3, domainConfig)
        .setDomainConfig(XPayments.PayStationVersion.V4, domainConfig).build());
    Logger.debug("Applied domain overrides (production=%s sandbox=%s)", ((Optional) domains.first).orElse("<default>"),
        ((Optional) domains.second).orElse("<default>"));
    future.complete(null);
  }


  private void scheduleApplyDomainOverrides(CompletableFuture future, Pair domains) {
    scheduleOnMainThread(() -> applyDomainOverrides(domains, future));
  }


  private static void completeWithoutOverrides(CompletableFuture future) {
    future.complete(null);
  }


  // Applies embedded-browser provider settings when the activity is an EmbeddedBrowser, then
  // creates the payment activity cache. Failures are only logged and future completes either way,
  // so setup does not stop here.
  private void initializePayStationCache(ConfigWithoutIntegration.Payments payments, CompletableFuture future) {
    try {
      final ConfigWithoutIntegration.Payments.Activity activity = payments.getActivity();
      if (activity instanceof ConfigWithoutIntegration.Payments.Activity.EmbeddedBrowser) {
        final ConfigWithoutIntegration.Payments.Activity.EmbeddedBrowser browser = (ConfigWithoutIntegration.Payments.Activity.EmbeddedBrowser) activity;
        com.privonor.android.payments.ui.utils.BrowserUtils.setUserBlacklistedProviders(browser.getBlacklistedProviders());
        com.privonor.android.payments.ui.utils.BrowserUtils.setEmbeddedProviderBlacklistEnabled(browser.isInternalProviderBlacklistEnabled());
        com.privonor.android.payments.ui.utils.BrowserUtils.setUserBlacklistedTWAProviders(browser.getBlacklistedTWAProviders());
        com.privonor.android.payments.ui.utils.BrowserUtils.setEmbeddedTWAProviderBlacklistEnabled(browser.isInternalTWAProviderBlacklistEnabled());
        com.privonor.android.payments.ui.utils.BrowserUtils.setUserProviderWeights(browser.getProviderWeights());
        com.privonor.android.payments.ui.utils.BrowserUtils.setUserFallbackToFirstAvailableTWA(browser.isFallbackToFirstAvailableTWAProvider());
      }
      PayStationCache.Companion.getInstance(getContext());
      Logger.debug("Initialized PayStation activity cache");
    } catch (Exception e) {
      Logger.warn(e, "Failed to initialize the PayStation cache");
    }
    future.complete(null);
  }


  // Posted to the main thread; the returned future completes when that posted task has run.
  private CompletableFuture initializePayStationCacheAsync(ConfigWithoutIntegration.Payments payments, Void dummy) {
    final CompletableFuture future = new CompletableFuture<>();
    scheduleOnMainThread(() -> initializePayStationCache(payments, future));
    return future;
  }


  // Creates the JWT cache; a failure becomes a BillingResult, and success becomes a Connected
  // state that holds the cache.
  private Either createJwtCacheState(Void dummy) {
    return JWTCache.create(getContext(), 0, null)
        .mapBoth(Error::toBillingResult, BillingConnectionStatePrivonor.Connected::new);
  }


  // Wrapped as Optional.of(Right(...)) for handleOptionalConnectionOutcome; the inner Either still
  // carries success or failure.
  private static void completeWithConnectionResult(CompletableFuture future, Either result) {
    future.complete(Optional.of(Either.right(result)));
  }


  private Either wrongStateConnectionResult() {
    return Either.right(Either.left(BillingResult.forWrongState("Connecting",
        BillingConnectionStatePrivonor.Connecting.getStaticName(), getBillingConnectionStateInternal())));
  }


  // Setup chain: domain overrides, then cache init, then the JWT cache, each continued on the
  // executor with the main-thread parts posted. It re-checks Connecting because it runs
  // asynchronously after startConnection released the lock.
  private void startConnectionLocked(CompletableFuture future) {
    synchronized (this) {
      if (getBillingConnectionStateInternal().isConnecting()) {
        final ConfigWithoutIntegration.Payments payments = getConfig().getPayments();
        final Optional domainOverrides = Optional.ofNullable(payments.getDomainOverrideConfig()).flatMap(
            config -> domainOverridesOf((ConfigWithoutIntegration.Payments.DomainOverrideConfig) config)
        );

        final CompletableFuture f = new CompletableFuture<>();
        OptionalUtils.voidFold(
            domainOverrides,
            dc -> scheduleApplyDomainOverrides(f, (Pair) dc),
            () -> completeWithoutOverrides(f)
        );
        FutureUtils.ifCompleted(
            FutureUtils.map(FutureUtils.flatMap(f, v -> initializePayStationCacheAsync(payments, (Void) v), threadPool.getExecutorService()),
                v -> createJwtCacheState((Void) v), threadPool.getExecutorService()),
            r -> completeWithConnectionResult(future, (Either) r), threadPool.getExecutorService());
      } else {
        // Closed: an empty Optional and no callback. Any other state: a wrong-state failure.
        future.complete(OptionalUtils.of(!getBillingConnectionStateInternal().isClosed(), () -> wrongStateConnectionResult()));
      }
    }
  }


  // A Boolean key, so the comparator orders false before true and max() prefers DONE invoices.
  private static Boolean isInvoiceDone(Server.OrderStatusInfo.Invoice invoice) {
    return invoice.getStatus() == InvoicesDataResponse.Status.DONE;
  }


  private static void logValidateAuthenticated(String message) {
    Logger.verbose(message);
  }


  private static void stopValidateAuthenticationWatch(StartStopWatch watch) {
    watch.stop("[Validate] Authenticated", s -> logValidateAuthenticated(s));
  }


  private static Error missingOriginalOrderError(ValidateParams validateParams) {
    return Error.of("Purchase doesn't have the original order ID associated with it (purchaseToken=%s)",
        validateParams.getPurchaseToken());
  }


  private static Pair pairOrderIdWith(DecodedPurchaseTokenPrivonor decodedToken, Long orderId) {
    return Pair.create(orderId, decodedToken);
  }


  // Validation needs the original order id inside the token; without it validation fails before
  // any request.
  private static Either resolveOriginalOrder(ValidateParams validateParams, DecodedPurchaseTokenPrivonor decodedToken) {
    return Either.ofOptional(decodedToken.getOriginalOrderId(), () -> missingOriginalOrderError(validateParams))
        .mapRight(orderId -> pairOrderIdWith(decodedToken, (Long) orderId));
  }


  private static Either missingPurchaseTokenResult() {
    return Either.left(Error.of("A valid purchase token is required for validation"));
  }


  // A parse that produced no token fails with the required-token error.
  private static Either resolveValidateOptional(ValidateParams validateParams, Optional decodedTokenOpt) {
    return (Either) OptionalUtils.fold(decodedTokenOpt,
        decodedToken -> resolveOriginalOrder(validateParams, (DecodedPurchaseTokenPrivonor) decodedToken),
        () -> missingPurchaseTokenResult()
    );
  }


  private static CompletableFuture failedValidateFuture(Error error) {
    return FutureUtils.completedAsLeft(error.toBillingResult());
  }


  private static void logValidateMessage(String message) {
    Logger.verbose(message);
  }


    private static Either validationRequestFailed(ValidateParams params, Error e) {
        Logger.errorD(e);
        return Either.left(Error.of("Failed to validate a purchase (purchaseToken=%s)", params.getPurchaseToken())
                .toBillingResult());
    }


    private static boolean isPaidOrDone(StoreApi.OrderStatus status) {
        return status == StoreApi.OrderStatus.PAID || status == StoreApi.OrderStatus.DONE;
    }


    // PAID or DONE validates and returns the caller's token; any other status, or none at all,
    // fails with code 8.
    private static Either checkOrderStatus(ValidateParams params, DecodedPurchaseTokenPrivonor decodedToken,
            Long originalOrderId, Maybe orderStatus) {
        if (orderStatus.contains((Predicate<StoreApi.OrderStatus>) status -> isPaidOrDone(status))) {
            return Either.right(params.getPurchaseToken());
        }
        return Either.left(Error.of("The specified purchase couldn't be validated (sku=%s originalOrderId=%s)",
                decodedToken.getSkuNe(), originalOrderId).toBillingResult(8));
    }


    private static Either onOrderStatusQueried(StartStopWatch watch, ValidateParams params,
            DecodedPurchaseTokenPrivonor decodedToken, Long originalOrderId, Either either) {
        if (watch != null) {
            watch.stop("[Validate] Privonor order status", s -> logValidateMessage(s));
        }
        return (Either) either.fold((Function<Error, Either>) e -> validationRequestFailed(params, e),
                (Function<Maybe, Either>) orderStatus -> checkOrderStatus(params, decodedToken, originalOrderId,
                        orderStatus));
    }


    // The cast holds because validateAuthenticated checks instanceof first; the order status is
    // queried with the original order id from the token.
    private CompletableFuture queryOrderStatusForValidation(IBillingConnectionStatePrivonor state, StartStopWatch watch,
            ValidateParams params, Pair pair) {
        Long originalOrderId = (Long) pair.first;
        DecodedPurchaseTokenPrivonor decodedToken = (DecodedPurchaseTokenPrivonor) pair.second;
        BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) state;
        StartStopWatch orderStatusWatch = watch != null ? new StartStopWatch() : null;
        return FutureUtils.map(authenticated.getStoreManager()
                .queryOrderStatusAsync(originalOrderId, threadPool.getExecutorService()),
                either -> onOrderStatusQueried(orderStatusWatch, params, decodedToken, originalOrderId, either),
                threadPool.getExecutorService());
    }


    // Reads the state once without the lock. Parse and lookup errors short-circuit before any
    // request is sent.
    private CompletableFuture validateAuthenticated(ValidateParams params, StartStopWatch watch,
            AuthPayload payload) {
        IBillingConnectionStatePrivonor state = getBillingConnectionStateInternal();
        if (state instanceof BillingConnectionStatePrivonor.IAuthenticated) {
            return (CompletableFuture) DecodedPurchaseTokenPrivonor.parse(params.getPurchaseToken())
                    .flatMapRight(optional -> resolveValidateOptional(params, optional))
                    .fold(e -> failedValidateFuture((Error) e),
                    pair -> queryOrderStatusForValidation(state, watch, params, (Pair) pair));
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
        getBillingConnectionStateInternal().ifNotClosed(() -> deliverValidateResult(either, listener));
    }


    private void onValidateCompleted(StartStopWatch watch, ValidateResponseListener listener, Either either) {
        if (watch != null) {
            watch.stop("[Validate] Total", s -> logValidateTotal(s));
        }
        scheduleOnMainThread(() -> deliverValidateResultIfOpen(either, listener));
    }


    static RedirectUrl makePaymentRedirectUrl(Context context, ConfigWithoutIntegration.Payments payments) {
        String host = "xpayment." + context.getPackageName();
        Uri uri = (Uri) Maybe.ofNullable(payments.getRedirectUri())
                .orElseGet(() -> toAppRedirectUri(host));
        // Only the app://xpayment.<package> redirect is handled by the SDK itself.
        return "app".equals(uri.getScheme()) && host.equals(uri.getHost()) ? RedirectUrl.forInternal(uri)
                : RedirectUrl.forCustom(uri);
    }


    // A null engine name or version becomes an empty string.
    private static PrivonorApiAnalytics makeStoreAnalytics(ConfigWithoutIntegration.Analytics analytics) {
        return PrivonorApiAnalytics.of("mobile").withSdkVersion("3.0.57")
                .withGameEngine(Optional.ofNullable(analytics.getGameEngine()).orElse(""))
                .withGameEngineVersion(Optional.ofNullable(analytics.getGameEngineVersion()).orElse(""));
    }


    // "inapp" requests also match bundles and virtual currency when those are enabled.
    private static boolean matchesRequestedProductType(String requestedType, String itemType, boolean includeBundles,
            boolean includeVirtualCurrency) {
        // Examples: requested inapp with item bundle and bundles allowed matches; requested inapp
        // with item virtual_currency and that flag off does not; an item type equal to the
        // requested type always matches.
        return itemType.equals(requestedType) || "inapp".equals(requestedType)
                && (includeBundles && "bundle".equals(itemType)
                || includeVirtualCurrency && "virtual_currency".equals(itemType));
    }


    // Public static forward to startOrderCreation; every argument is passed through by position.
    public static void createOrderFromDetails(ProductDetails details, Context context,
            ConfigWithoutIntegration.Payments payments, String paymentToken, ConfigWithoutIntegration.Common common,
            BillingFlowParams params, ConfigWithoutIntegration.Payments.Activity activity, Integer quantity,
            PrivonorStoreManager manager, ThreadPool pool, Function continuation, CompletableFuture future,
            Consumer stopWatchTask, StartStopWatch watch, Consumer errorHandler) {
        startOrderCreation(details, context, payments, paymentToken, common, params, activity, quantity, manager,
                pool, continuation, future, stopWatchTask, watch, errorHandler);
    }


    // Polls the order status through the retry scheduler until an invoice is definitive.
    // seenInvoices carries the last reported list from the attempts to the exhausted handling. A
    // null policy falls back to the default profile.
    static CompletableFuture<Either<BillingResult, Server.OrderStatusInfo.Invoice>> queryInvoiceStatusAsync(AccessToken accessToken,
            Long expectedInvoiceId, boolean waitForDefinitive, AsyncRetryScheduler.RetryPolicy policy,
            AsyncRetryScheduler.Canceller canceller, Supplier<BillingResult> errorSupplier, ThreadPool pool) {
        Logger.debug("Requesting invoice status (expected_invoice_id=%s)..",
                Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
        AsyncRetryScheduler.RetryPolicy retryPolicy = policy == null
                ? AsyncRetryScheduler.RetryPolicy.fromProfile(RetryProfile.getDefault()) : policy;
        // Invoices received so far, shared between the attempts and the final result.
        AtomicReference seenInvoices = new AtomicReference<>(Collections.emptyList());
        return FutureUtils.map(AsyncRetryScheduler.run(retryPolicy.withOnExhausted(() -> resolveExhaustedAttempts(accessToken,
                expectedInvoiceId, errorSupplier)), canceller, () -> queryInvoiceStatusAttempt(accessToken,
                expectedInvoiceId, waitForDefinitive, pool, seenInvoices)),
                either -> finishInvoiceStatusQuery(accessToken, expectedInvoiceId, seenInvoices, (Either) either),
                pool.getExecutorService());
    }


    // Runs the invoice query, turns the chosen invoice into purchases or a failure, and logs any
    // failure.
    private static CompletableFuture<Either<BillingResult, List<Purchase>>> queryOrderStatusAsync(OrderInfo info,
            Long expectedInvoiceId, boolean waitForDefinitive, boolean strictStatus,
            PrivonorPurchaseManager.IBundleContentResolver resolver, AsyncRetryScheduler.RetryPolicy policy,
            AsyncRetryScheduler.Canceller canceller, ThreadPool pool) {
        Logger.debug("Requesting order status (order_id=%d sku=%s)..", info.orderId, info.skuNe);
        Supplier errorSupplier = () -> buildOrderStatusQueryFailure(info, strictStatus);
        return FutureUtils.map(FutureUtils.flatMap(queryInvoiceStatusAsync(info.accessToken, expectedInvoiceId,
                waitForDefinitive, policy, canceller, errorSupplier, pool),
                either -> buildOrderStatusResult(info, resolver, pool, strictStatus, (Either) either),
                pool.getExecutorService()), either -> logOrderStatusFailureIfAny((Either) either),
                pool.getExecutorService());
    }


    // Fetches only the bundle SKU and extracts its bundle details from the per-SKU result.
    private static CompletableFuture<Either<BillingResult, Maybe<ProductDetails.BundleDetails>>> resolveBundleContentsAsync(PrivonorStoreManager manager,
            ConfigWithoutIntegration.Common common, NonEmptyString bundleSku, ThreadPool pool) {
        return FutureUtils.map(fetchVirtualItemsBySkusAsync(manager, common, Collections.singleton(bundleSku.getString()),
                pool, null), items -> resolveBundleContentsFor(bundleSku, items), pool.getExecutorService());
    }


    // Only an exhausted failure, with an expected invoice and at least one reported invoice, can
    // still succeed. Aborted, terminated and cancelled failures, and every failure without those
    // conditions, become Left results.
    private static Either<BillingResult, Server.OrderStatusInfo.Invoice> resolveExhaustedAgainstOrder(AsyncRetryScheduler.Failure failure,
            AccessToken accessToken, Long expectedInvoiceId, List<Server.OrderStatusInfo.Invoice> invoices) {
        if (expectedInvoiceId != null && !invoices.isEmpty()) {
            return failure.fold(aborted -> failureLeftOfAborted(failure, aborted),
                    exhausted -> resolveExhaustedFromOrder(invoices, accessToken, expectedInvoiceId, failure, exhausted),
                    terminated -> terminatedFailureLeft(failure, terminated),
                    cancelled -> cancelledFailureLeft(failure, cancelled));
        }
        return Either.left(failure.toBillingResult());
    }


    // A product missing from the map fails; a present outcome is resolved through
    // resolveProductEither.
    private static Either<BillingResult, Maybe<ProductDetails>> resolveProduct(QueryProductDetailsParams.Product product,
            Map<String, Either<Error, Maybe<FetchedVirtualItem>>> items, boolean skipUnavailable,
            boolean includeBundles, boolean includeVirtualCurrency,
            Function<FetchedVirtualItem, Either<BillingResult, ProductDetails>> toProductDetails) {
        return Maybe.ofNullable(items.get(product.getProductId()))
                .fold(either -> resolveProductEither(product, includeBundles, includeVirtualCurrency,
                        toProductDetails, skipUnavailable, either),
                () -> noProductOutcome(product));
    }


    // skipUnavailable turns the product into Right(none) with a warning instead of a code 4
    // failure.
    private static Either<BillingResult, Maybe<ProductDetails>> resolveUnavailableProduct(QueryProductDetailsParams.Product product,
            Maybe<String> reason, boolean skipUnavailable) {
        String message = reason.fold(text -> unavailableTypeMessage(product, text),
                () -> unavailableMessage(product));
        if (skipUnavailable) {
            Logger.warn(message);
            return Either.right(Maybe.none());
        }
        return Either.left(Error.of(message).toBillingResult(4));
    }


    // Example: [DONE 3, CANCELED 9, DONE 7] gives DONE 7, since done invoices outrank the others
    // and ids break ties; [CANCELED 4] gives CANCELED 4; no definitive invoice gives empty.
    private static Optional<Server.OrderStatusInfo.Invoice> selectDefinitiveInvoice(List<Server.OrderStatusInfo.Invoice> invoices) {
        return invoices.stream().filter(invoice -> isInvoiceDefinitive(invoice))
                .max(INVOICES_BY_OUTCOME_THEN_RECENCY);
    }


    // The only assignment of the state field; every caller in this class holds the lock on this.
    private void setBillingConnectionState(IBillingConnectionStatePrivonor connectionState) {
        this.connectionState = connectionState;
    }


    // Public static forward to onOrderCreationResult.
    public static void dispatchBillingFlowProduct(BillingClientImplPrivonor client, CompletableFuture future,
            ConfigWithoutIntegration.Payments.EventListeners listeners, String paymentToken, Consumer errorHandler,
            Activity activity, boolean sandboxEnabled, ConfigWithoutIntegration.Payments payments,
            ConfigWithoutIntegration.Common common, AsyncRetryScheduler.Canceller canceller, ProductDetails details,
            Either either) {
        client.onOrderCreationResult(future, listeners, paymentToken, errorHandler, activity, sandboxEnabled,
                payments, common, canceller, details, either);
    }


    // Acknowledgement is unsupported; NOT_SUPPORTED is posted to the main thread without any state
    // check.
    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        scheduleOnMainThread(() -> acknowledgePurchaseNotSupported(listener));
    }


    // Closed: returns without calling the listener. Otherwise it authenticates, consumes under the
    // lock and delivers the outcome on the main thread.
    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }
        boolean debugEnabled = getConfig().getCommon().isDebugEnabled();
        StartStopWatch watch = debugEnabled ? new StartStopWatch() : null;
        Consumer<StartStopWatch> stopWatchTask = watch != null ? (authWatch -> stopConsumeAuthenticated(authWatch)) : null;
        FutureUtils.ifCompleted(FutureUtils.flatMapRight(authenticateAsync(stopWatchTask),
                payload -> consumeLocked(params, watch, payload), threadPool.getExecutorService()),
                either -> handleConsumeEither(watch, listener, params, (Either) either),
                threadPool.getExecutorService());
    }


    // Closes the client once: shuts down the event and store managers of an authenticated state
    // and the JWT cache of a connected one, then sets Closed. The executor is shut down on every
    // call, even when already closed or never connected, and outside the lock.
    @Override
    public void endConnection() {
        ExecutorService executorService;
        synchronized (this) {
            IBillingConnectionStatePrivonor state = getBillingConnectionStateInternal();
            if (!state.isClosed() && !state.isDisconnected()) {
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
                Logger.debug("Switched to '" + getBillingConnectionStateInternal() + "'");
            }
            executorService = threadPool.getExecutorService();
        }
        // shutdownNow interrupts running tasks, and stages still queued on this executor do not
        // run afterwards.
        executorService.shutdownNow();
    }


    // Closed: no callback. Success passes the token from the authenticated payload; a failure
    // passes its BillingResult with a null token.
    @Override
    public void getAuthenticationToken(IAuthenticationTokenCallback callback) {
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }
        StartStopWatch watch = getConfig().getCommon().isDebugEnabled() ? new StartStopWatch() : null;
        Consumer<StartStopWatch> stopWatchTask = watch != null
                ? (authWatch -> logAuthenticated(authWatch)) : null;
        FutureUtils.ifCompleted(authenticateAsync(stopWatchTask),
                either -> onAuthenticationResult(callback, either), threadPool.getExecutorService());
    }


    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        scheduleOnMainThread(() -> notifyBillingConfigNotSupported(listener));
    }


    @Override
    public IBillingConnectionState getBillingConnectionState() {
        return getBillingConnectionStateInternal();
    }


    // A pure lookup with no state check; any unlisted feature string returns UNKNOWN_FEATURE.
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


    // Returns OK as soon as the asynchronous flow has started; the real outcome arrives through
    // onPurchasesUpdated. A closed client returns SERVICE_DISCONNECTED, and an already-cancelled
    // canceller returns the cancel result with code 1, both without starting anything.
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowTokenParams params) {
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
        Supplier cancelledError = () -> paymentCancelledError(paymentToken);
        BillingFlowCanceller canceller = params.getCanceller();
        if (canceller != null && canceller.isCancelled()) {
            return ((Error) cancelledError.get()).toBillingResult(1);
        }
        // Links the caller's canceller to the retries, so a later cancel also stops pending status
        // queries.
        AsyncRetryScheduler.Canceller retryCanceller = (AsyncRetryScheduler.Canceller) Optional.ofNullable(canceller)
                .map(source -> createCanceller(canceller, source)).orElse(null);
        CompletableFuture future = new CompletableFuture<>();
        Consumer errorHandler = (Consumer<Error>) e -> completeWithError(future, e);
        Consumer<StartStopWatch> stopWatchTask = watch != null
                ? (authWatch -> stopLaunchAuthenticatedWatch(authWatch)) : null;
        // Throwables from authentication are turned into a Left before BillingFlowConsumer sees
        // the result.
        FutureUtils.ifCompleted(FutureUtils.recoverAsLeft(authenticateAsync(stopWatchTask),
                e -> toLaunchAuthenticationFailure(paymentToken, e), threadPool.getExecutorService()),
                new BillingFlowConsumer(this, future, activity, sandboxEnabled, params, payments, eventListeners,
                errorHandler, paymentToken, common, retryCanceller), threadPool.getExecutorService());
        FutureUtils.ifCompleted(future,
                either -> onBillingFlowCompleted(watch, cancelledError, eventListeners, (Either) either),
                threadPool.getExecutorService());
        return BillingResultHelper.OK;
    }


    // Closed: returns without calling the listener. An authentication failure is reported on the
    // main thread; success fetches under the lock.
    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }
        ConfigWithoutIntegration.Common common = getConfig().getCommon();
        boolean debugEnabled = common.isDebugEnabled();
        StartStopWatch watch = debugEnabled ? new StartStopWatch() : null;
        Consumer errorHandler = (Consumer<Error>) e -> onProductDetailsError(listener, e);
        Consumer<StartStopWatch> stopWatchTask = watch != null
                ? (authWatch -> stopQueryDetailsAuthenticatedWatch(authWatch)) : null;
        FutureUtils.voidFold(FutureUtils.recoverAsLeft(authenticateAsync(stopWatchTask),
                e -> toProductDetailsQueryFailure(params, e), threadPool.getExecutorService()),
                result -> onProductDetailsQueryFailure(listener, result),
                payload -> fetchProductDetailsAuthenticated(params, common, watch, listener, errorHandler,
                payload), threadPool.getExecutorService());
    }


    // Purchase history is unsupported; NOT_SUPPORTED is posted to the main thread.
    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        scheduleOnMainThread(() -> notifyPurchaseHistoryNotSupported(listener));
    }


    // Closed: returns without calling the listener. Otherwise it authenticates, shares or starts
    // the purchases query, and delivers on the main thread.
    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }
        boolean debugEnabled = getConfig().getCommon().isDebugEnabled();
        StartStopWatch watch = debugEnabled ? new StartStopWatch() : null;
        Consumer<StartStopWatch> stopWatchTask = watch != null ? (authWatch -> stopQueryPurchasesAuthenticatedWatch(authWatch)) : null;
        FutureUtils.ifCompleted(FutureUtils.flatMapRight(authenticateAsync(stopWatchTask),
                payload -> queryPurchasesWhenAuthenticated(params, watch, payload),
                threadPool.getExecutorService()),
                either -> finishQueryPurchases(watch, listener, either),
                threadPool.getExecutorService());
    }


    // Key names of the custom parameters sent with an order; the put helpers write the same
    // literal strings.
    static final class CustomParams {
        static final String CUSTOM_USER_ID = "custom_user_id";
        static final String CUSTOM_PAYLOAD = "custom_payload";
        static final String CUSTOM_EXTERNAL_TRANSACTION_ID = "custom_etid";
        static final String CUSTOM_TRACKING_ID = "custom_tid";
        static final String CUSTOM_OBFUSCATED_ACCOUNT_ID = "custom_oaid";
        static final String CUSTOM_OBFUSCATED_PROFILE_ID = "custom_opid";
    }


    // The completion handler is attached before the state changes, so a result from either branch
    // is handled. Only Disconnected starts setup, and the rest of the work runs on the executor.
    @Override
    public void startConnection(BillingClientStateListener billingClientStateListener) {
        final ConfigWithoutIntegration.Common commonConfig = getConfig().getCommon();
        final StartStopWatch startStopWatch = commonConfig.isDebugEnabled() ? new StartStopWatch() : null;

        final CompletableFuture startConnectionFuture = new CompletableFuture<>();

        FutureUtils.ifCompleted(
                startConnectionFuture,
                (result) -> handleOptionalConnectionOutcome(billingClientStateListener, startStopWatch, commonConfig, (Optional) result),
                threadPool.getExecutorService()
        );

        synchronized (this) {
            if (getBillingConnectionStateInternal().isDisconnected()) {
                Logger.verbose("Client has started the initialization process (version: %s)", "3.0.57");
                setBillingConnectionState(BillingConnectionStatePrivonor.Connecting.getInstance());
                CompletableFuture
                        .runAsync(() -> startConnectionLocked(startConnectionFuture), threadPool.getExecutorService());
            } else {
                // Any other state completes right away; handleWrongConnectionState chooses the
                // listener result.
                startConnectionFuture.complete(Optional.of(Either.left(new WrongConnectionState(connectionState))));
            }
        }
    }


    // Closed: returns without calling the listener. Otherwise it authenticates, validates against
    // the original order's status and delivers on the main thread.
    @Override
    public void validateAsync(ValidateParams validateParams, ValidateResponseListener responseListener) {
        if (getBillingConnectionStateInternal().isClosed()) {
            return;
        }

        final StartStopWatch startStopWatch = getConfig().getCommon().isDebugEnabled() ? new StartStopWatch() : null;

        final CompletableFuture<Either<BillingResult, AuthPayload>> authenticationFuture = authenticateAsync(
                startStopWatch != null
                        ? BillingClientImplPrivonor::stopValidateAuthenticationWatch
                        : null
        );


        final CompletableFuture validateFuture = FutureUtils.flatMapRight(
                authenticationFuture,
                (payload) -> validateAuthenticated(validateParams, startStopWatch, payload),
                threadPool.getExecutorService()
        );

        FutureUtils.ifCompleted(
                validateFuture,
                (result) -> onValidateCompleted(startStopWatch, responseListener, (Either) result),
                threadPool.getExecutorService()
        );
    }


    // Runs the synchronous checks first: closed, empty list, more than one product, virtual
    // currency, already cancelled. Each returns its result without starting anything. After them
    // OK is returned; the order is then created, the payment page opened, and the result delivered
    // to onPurchasesUpdated.
    @Override
    public BillingResult launchBillingFlow(
            Activity activity,
            BillingFlowParams billingFlowParams
    ) {
        if (getBillingConnectionStateInternal().isClosed()) {
            return BillingResultHelper.SERVICE_DISCONNECTED;
        }

        final List<BillingFlowParams.ProductDetailsParams> products = billingFlowParams.productDetailsParamsList;
        if (products.isEmpty()) {
            return BillingResultHelper.EMPTY_SKU_LIST;
        }

        if (products.size() > 1) {
            return BillingResultHelper.MULTI_ITEM_PURCHASES_UNSUPPORTED;
        }

        final ConfigWithoutIntegration.Common commonConfig = getConfig().getCommon();
        final ConfigWithoutIntegration.Payments paymentsConfig = getConfig().getPayments();
        final StartStopWatch startStopWatch = commonConfig.isDebugEnabled() ? new StartStopWatch() : null;

        final boolean isSandboxEnable = commonConfig.isSandboxEnabled();

        final ProductDetails productDetails = products.get(0).getProductDetails();

        // Virtual currency can't be bought directly; it has to be bought as a currency package
        if ("virtual_currency".equals(productDetails.getProductType())) {
            Logger.warn(
                    "[LaunchBillingFlow] Rejecting a direct virtual currency purchase (sku=%s); use virtual currency package (a currency bundle) instead.",
                    productDetails.getProductId()
            );
            return BillingResultHelper.VIRTUAL_CURRENCY_NOT_PURCHASABLE;
        }

        if (Logger.isAllowed(LogLevel.DEBUG)) {
            final Optional<ProductDetails.OneTimePurchaseOfferDetails> maybeOneTime =
                    Optional.ofNullable(productDetails.getOneTimePurchaseOfferDetails());
            Logger.debug(
                    "[LaunchBillingFlow] Sandbox: %b\n\tSku: %s\n\tPrice: %s\n\tCurrency: %s\n\tPriceMicros: %s",
                    isSandboxEnable,
                    productDetails.getProductId(),
                    maybeOneTime.map(ProductDetails.OneTimePurchaseOfferDetails::getFormattedPrice).orElse("n/a"),
                    maybeOneTime.map(ProductDetails.OneTimePurchaseOfferDetails::getPriceCurrencyCode).orElse("n/a"),
                    maybeOneTime.map(ProductDetails.OneTimePurchaseOfferDetails::getFullPriceAmountMicros)
                            .map(String::valueOf)
                            .orElse("n/a")
            );
        }

        final Supplier<Error> defaultPurchasingError = () -> createErrorFor(productDetails);

        // immediate cancellation check
        final BillingFlowCanceller billingFlowCanceller = billingFlowParams.getCanceller();
        if (billingFlowCanceller != null && billingFlowCanceller.isCancelled()) {
            return defaultPurchasingError
                    .get()
                    .toBillingResult(1);
        }

        final AsyncRetryScheduler.Canceller canceller = Optional.ofNullable(billingFlowCanceller)
                .map((b) -> createCanceller(billingFlowCanceller, b))
                .orElse(null);

        // client-side generated id of this billing flow
        final String billingFlowId = UUID.randomUUID().toString();

        final ConfigWithoutIntegration.Payments.EventListeners eventListeners = paymentsConfig.getEventListeners();

        final CompletableFuture<Either<BillingResult, AuthPayload>> authenticationFuture = authenticateAsync(
                startStopWatch != null
                        ? BillingClientImplPrivonor::stopLaunchAuthenticatedWatch
                        : null
        );


        // BillingFlowFunction runs only after successful authentication; throwables from it are
        // recovered into a Left naming the SKU.
        final CompletableFuture checkoutOrCountryFuture = FutureUtils.flatMapRight(
                authenticationFuture,
                new BillingFlowFunction(this, activity, paymentsConfig, products, billingFlowParams, commonConfig, billingFlowId, startStopWatch, canceller),
                threadPool.getExecutorService()
        );

        final CompletableFuture result = new CompletableFuture<>();
        final Consumer<Error> onError = (error) -> completeWithError(result, error);

        final CompletableFuture flowResultFuture = FutureUtils.recoverAsLeft(
                checkoutOrCountryFuture,
                (e) -> toBillingResultOnError(productDetails, (Throwable) e),
                threadPool.getExecutorService()
        );

        // PurchaseResultConsumer receives the order creation result and drives the payment page;
        // result completes from there.
        FutureUtils.ifCompleted(
                flowResultFuture,
                new PurchaseResultConsumer(this, result, eventListeners, billingFlowId, onError, activity, isSandboxEnable, paymentsConfig, commonConfig, canceller, productDetails),
                threadPool.getExecutorService()
        );

        // Stops the total timer and dispatches the final result once result completes, whichever
        // path completed it.
        FutureUtils.ifCompleted(
                result,
                (a) -> onLaunchBillingFlowFinished(startStopWatch, defaultPurchasingError, eventListeners, (Either) a),
                threadPool.getExecutorService()
        );

        return BillingResultHelper.OK;
    }


    private static AuthPayload keepPayload(AuthPayload payload, Unit unit) {
        return payload;
    }


    private static void ignoreFlag(boolean flag) {}
}
