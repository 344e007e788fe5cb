package com.privonor.android.mobile;

import android.app.Activity;
import android.util.Pair;
import com.privonor.android.payments.CustomDomainConfig;
import com.privonor.android.payments.PayStationDomainConfig;
import com.privonor.android.payments.XPayments;
import com.privonor.android.payments.caching.PayStationCache;
import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Connection-state changes in this class are made under synchronized (this), and the setup and
 * purchases listeners are called only from tasks posted with scheduleOnMainThread.
 */
final class BillingClientImplPrivonor extends IBillingClientImpl {

  private final ThreadPool threadPool;

  /**
   * Left side of a connection outcome. It is kept apart from a failed connection result so that a
   * call made in the wrong state is reported without ending the connection.
   */
  private static final class WrongConnectionState {
    final IBillingConnectionState connectionState;

    WrongConnectionState(IBillingConnectionState connectionState) {
      this.connectionState = connectionState;
    }
  }

  /**
   * Runs when a stored purchases query completes. The state is read again under the lock because
   * the client may have left the authenticated state, or replaced the stored future, while the
   * query ran.
   */
  private void onPurchasesQueryResult(Either purchasesResult) {
    synchronized (this) {
      if (getBillingConnectionStateInternal() instanceof BillingConnectionStatePrivonor.IAuthenticated) {
        final BillingConnectionStatePrivonor.IAuthenticated authenticatedState = (BillingConnectionStatePrivonor.IAuthenticated) getBillingConnectionStateInternal();
        authenticatedState.getPurchasesQueryFuture()
            .ifPresent(future -> attachPurchasesQueryListener(authenticatedState, (CompletableFuture) future));
      }
    }
  }

  /**
   * Must be called while holding the lock. The new future is stored in the connection state, so
   * later queries reuse it instead of starting a second fetch.
   */
  private CompletableFuture startPurchasesQuery(BillingConnectionStatePrivonor.IAuthenticated authenticatedState, AuthPayload authPayload, QueryPurchasesParams queryPurchasesParams, StartStopWatch watch) {
    Logger.debug("No pending purchases fetch request found, creating a new one..");
    // Retry profile: the query-purchases override from the config if set, otherwise the default
    // profile. A timing callback is passed only when a watch is given.
    final CompletableFuture purchasesQueryFuture = authenticatedState.getPurchaseManager().query(authPayload.authenticatorWithToken.authToken,
        queryPurchasesParams,
        AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(getConfig().getCommon().getRetryPolicies(),
            RetryPolicies::getQueryPurchasesRetryProfileOverride,
            RetryProfile::getDefault),
        threadPool,
        watch != null ? (w -> logPurchasesQueryWatch(w)) : null);

    // The future is stored before the completion hook is attached. A query that is already
    // complete can then run onPurchasesQueryResult at once and still find the future in the state.
    setBillingConnectionState(authenticatedState.withPurchasesQueryFutureI(purchasesQueryFuture));
    FutureUtils.ifCompleted(purchasesQueryFuture, result -> onPurchasesQueryResult((Either) result), threadPool.getExecutorService());
    return purchasesQueryFuture;
  }

  private static void logPurchasesQueryError(Error error) {
    Logger.errorD(error);
  }

  /**
   * If the client is not authenticated, this returns an already failed future and sends no
   * request. Otherwise it reuses the stored query future when there is one, so repeated calls
   * share a single result.
   */
  private CompletableFuture queryPurchasesWhenAuthenticated(QueryPurchasesParams queryPurchasesParams, StartStopWatch watch, AuthPayload authorizedState) {
    synchronized (this) {
      final IBillingConnectionState connectionState = getBillingConnectionStateInternal();
      if (!(connectionState instanceof BillingConnectionStatePrivonor.IAuthenticated)) {
        final Error activationError = Error.of(MiscUtils.buildWrongConnectionStateErrorMessage("[QueryPurchases]", BillingConnectionStatePrivonor.IAuthenticated.getStaticName(), connectionState));
        // The wrong-state error is logged only while the client is not closed; calls made after
        // closing fail without logging.
        connectionState.ifNotClosed(() -> logPurchasesQueryError(activationError));

        return FutureUtils.completedAsLeft(activationError.toBillingResult());
      }

      final BillingConnectionStatePrivonor.IAuthenticated authenticatedState = (BillingConnectionStatePrivonor.IAuthenticated) connectionState;
      return FutureUtils.mapRight(OptionalUtils.fold(authenticatedState.getPurchasesQueryFuture(),
          f -> unwrapPurchasesQueryFuture((CompletableFuture) f),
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

  /**
   * The result is dropped once the connection is closed, so the listener is never called after the
   * client has been disposed of.
   */
  private void dispatchPurchasesResultOnConnection(Either result, PurchasesResponseListener listener) {
    getBillingConnectionStateInternal().ifNotClosed(() -> dispatchPurchasesResult(result, listener));
  }

  private void finishQueryPurchases(StartStopWatch watch,
                                    PurchasesResponseListener listener,
                                    Either purchasesResult) {
    // The total time is logged before dispatch, so the reported time does not include the wait for
    // the main thread.
    if (watch != null) {
      watch.stop("[QueryPurchases] Total", x -> logWatchMessage(x));
    }

    scheduleOnMainThread(() -> dispatchPurchasesResultOnConnection(purchasesResult, listener));
  }

  private static Either emptyBundleResult() {
    return Either.right(Maybe.none());
  }

  private static Maybe bundleDetailsOf(ProductDetails productDetails) {
    return Maybe.ofNullable(productDetails.getBundleDetails());
  }

  private static Either bundleDetailsFromItem(FetchedVirtualItem item) {
    return ProductDetails.fromFetchedVirtualItem(item)
        .mapRight(productDetails -> bundleDetailsOf(productDetails));
  }

  private static Either emptyBundleResultFallback() {
    return Either.right(Maybe.none());
  }

  /**
   * An empty lookup is not an error; it gives "no bundle details".
   */
  private static Either bundleDetailsFromMaybe(Maybe fetchedItemOpt) {
    return (Either) fetchedItemOpt.fold(
        (Function<FetchedVirtualItem, Either>) fetchedItem -> bundleDetailsFromItem(fetchedItem),
        () -> emptyBundleResultFallback()
    );
  }

  /**
   * A sku with no entry in the map counts as "no bundle" rather than a failure. Errors are turned
   * into BillingResults before the bundle details are read.
   */
  private static Either resolveBundleContentsFor(NonEmptyString sku, Map outcomes) {
    final Maybe outcome = Maybe.ofNullable((Either) outcomes.get(sku.getString()));
    final Either errorOrContents = (Either) outcome.orElseGet(() -> emptyBundleResult());
    final Either billingResultOrContents = errorOrContents.mapLeft((Function<Error, BillingResult>) Error::toBillingResult);
    return billingResultOrContents.flatMapRight(fetchedItemOpt -> bundleDetailsFromMaybe((Maybe) fetchedItemOpt));
  }

  private static Either failureLeftOfAborted(AsyncRetryScheduler.Failure failure, final AsyncRetryScheduler.Failure.Aborted aborted) {
    return Either.left(failure.toBillingResult());
  }

  private static Either answerFromReportedInvoice(final AccessToken accessToken, final Long invoiceId,
                                                  final List reportedInvoices, final Server.OrderStatusInfo.Invoice invoice) {
    Logger.warn("Expected invoice never appeared in the order, answering from every reported invoice instead " +
        "(access_token=%s expected_invoice_id=%d reported_invoices=%d)", accessToken.getToken(), invoiceId, Integer.valueOf(reportedInvoices.size()));
    return Either.right(invoice);
  }

  private static Either failureLeftOf(AsyncRetryScheduler.Failure failure) {
    return Either.left(failure.toBillingResult());
  }

  /**
   * Reached after retries run out. If one of the reported invoices is definitive, the call
   * succeeds with that invoice (and logs a warning). Otherwise it fails with the retry failure's
   * BillingResult.
   */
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

  /**
   * When the fetched item has no type, or the type cannot be parsed, the requested type is used.
   * The match check then compares the requested type with itself. A mismatch is reported as
   * unavailable and includes the actual type.
   */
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

  /**
   * No fetched item: handled as unavailable, with no actual type to report.
   */
  private static Either resolveMissingProduct(QueryProductDetailsParams.Product product, boolean shouldAllowMissingPrices) {
    return resolveUnavailableProduct(product, Maybe.none(), shouldAllowMissingPrices);
  }

  private static Either resolveProductMaybe(QueryProductDetailsParams.Product product, boolean shouldCacheProductDetails, boolean isClientReconciliationEnabled, Function feedFetchedItem, boolean shouldAllowMissingPrices, final Maybe fetchedItem) {
    return (Either) fetchedItem.fold(
        (Function<FetchedVirtualItem, Either>) fetchedItem1 -> resolveFetchedProduct(product, shouldCacheProductDetails, isClientReconciliationEnabled, feedFetchedItem, shouldAllowMissingPrices, fetchedItem1),
        () -> resolveMissingProduct(product, shouldAllowMissingPrices)
    );
  }

  /**
   * A fetch error becomes the BillingResult. A successful fetch with no item continues to the
   * missing-product handling.
   */
  private static Either resolveProductEither(QueryProductDetailsParams.Product product, boolean shouldCacheProductDetails, boolean isClientReconciliationEnabled, Function feedFetchedItem, boolean shouldAllowMissingPrices, Either fetchedItemOutcome) {
    final Either fetchedItemResult = fetchedItemOutcome.mapLeft((Function<Error, BillingResult>) Error::toBillingResult);
    return fetchedItemResult.flatMapRight(fetchedItem -> resolveProductMaybe(product, shouldCacheProductDetails, isClientReconciliationEnabled, feedFetchedItem, shouldAllowMissingPrices, (Maybe) fetchedItem));
  }

  private static Either noProductOutcome(QueryProductDetailsParams.Product product) {
    return Either.left(Error.of("Fetch returned no outcome for the requested product (sku=%s)", product.getProductId()).toBillingResult());
  }

  private static String unavailableTypeMessage(QueryProductDetailsParams.Product product, String fetchedProductType) {
    return StringUtils.format("Requested product is not available as the requested type (sku=%s requested_type=%s actual_type=%s)", product.getProductId(), product.getProductType(), fetchedProductType);
  }

  private static String unavailableMessage(QueryProductDetailsParams.Product product) {
    return StringUtils.format("Requested product (sku=%s) not available", product.getProductId());
  }

  /**
   * Definitive means CANCELED or any status reported as finished. An invoice that is still pending
   * is not definitive.
   */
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

  /**
   * States are checked in this order: connected, then connecting, then closed. Any other state
   * gives a setup error. In every case the listener is called from the main thread and the current
   * state is left unchanged.
   */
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

  /**
   * The connection is ended before the listener is told, so the listener already sees the client
   * as not connecting.
   */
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

  private void authenticateInBackground(StartStopWatch watch) {
    authenticateAsync(watch != null ? (w -> stopAuthenticationWatch(w)) : null);
  }

  /**
   * The state is checked again under the lock because endConnection may have run while setup was
   * in progress. In that case only a warning is logged and the listener is not called.
   */
  private void completeConnection(BillingClientStateListener listener,
                                  ConfigWithoutIntegration.Common common, StartStopWatch watch, IBillingConnectionStatePrivonor connectedState) {
    synchronized (this) {
      if (getBillingConnectionStateInternal().isConnecting()) {
        setBillingConnectionState(connectedState);
        // The listener hears OK before authentication is scheduled. Authentication runs in a later
        // main-thread task, not inside this lock.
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

  /**
   * Left means the call was made in a wrong state; right is the result of the connection attempt
   * itself.
   */
  private void handleConnectionOutcome(BillingClientStateListener listener, StartStopWatch watch,
                                       ConfigWithoutIntegration.Common common, Either outcome) {
    outcome.voidFold(
        (Consumer<WrongConnectionState>) wrongState -> handleWrongConnectionState(listener, wrongState),
        (Consumer<Either>) connectionResult -> scheduleFinishStartConnection(watch, listener, common, connectionResult)
    );
  }

  /**
   * An empty outcome is produced only for a closed client, and the listener is then never called.
   */
  private void handleOptionalConnectionOutcome(BillingClientStateListener listener, StartStopWatch watch,
                                               ConfigWithoutIntegration.Common common, Optional outcome) {
    outcome.ifPresent((Consumer<Either>) either -> handleConnectionOutcome(listener, watch, common, either));
  }

  private static Pair pairDomains(Optional productionDomain, Optional sandboxDomain) {
    return Pair.create(productionDomain, sandboxDomain);
  }

  /**
   * Returns empty unless at least one domain is set, so the default domains stay in place. When
   * only one domain is set, the other is passed as null.
   */
  private static Optional domainOverridesOf(ConfigWithoutIntegration.Payments.DomainOverrideConfig config) {
    final Optional productionDomain = Optional.ofNullable(config.getProductionDomain());
    final Optional sandboxDomain = Optional.ofNullable(config.getSandboxDomain());
    return OptionalUtils.of(productionDomain.isPresent() || sandboxDomain.isPresent(),
        () -> pairDomains(productionDomain, sandboxDomain));
  }

  private static void applyDomainOverrides(Pair domains, CompletableFuture future) {
    final PayStationDomainConfig domainConfig = PayStationDomainConfig.newBuilder()
        .setProductionDomain((String) ((Optional) domains.first).orElse(null))
        .setSandboxDomain((String) ((Optional) domains.second).orElse(null)).build();
    // The same domain settings are used for both PayStation V3 and V4.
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

  /**
   * The embedded-browser settings are applied only for the EmbeddedBrowser activity. Any exception
   * is logged and swallowed, and the future is always completed, so a cache failure never blocks
   * the connection.
   */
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

  private CompletableFuture initializePayStationCacheAsync(ConfigWithoutIntegration.Payments payments, Void dummy) {
    final CompletableFuture future = new CompletableFuture<>();
    scheduleOnMainThread(() -> initializePayStationCache(payments, future));
    return future;
  }

  private Either createJwtCacheState(Void dummy) {
    return JWTCache.create(getContext(), 0, null)
        .mapBoth(Error::toBillingResult, BillingConnectionStatePrivonor.Connected::new);
  }

  private static void completeWithConnectionResult(CompletableFuture future, Either result) {
    future.complete(Optional.of(Either.right(result)));
  }

  private Either wrongStateConnectionResult() {
    return Either.right(Either.left(BillingResult.forWrongState("Connecting",
        BillingConnectionStatePrivonor.Connecting.getStaticName(), getBillingConnectionStateInternal())));
  }

  /**
   * Setup steps run in this order: domain overrides (main thread), then PayStation cache (main
   * thread), then JWT cache. Each step starts only after the previous future completes. The result
   * is then wrapped as Optional.of(right(result)).
   */
  private void startConnectionLocked(CompletableFuture future) {
    synchronized (this) {
      if (getBillingConnectionStateInternal().isConnecting()) {
        final ConfigWithoutIntegration.Payments payments = getConfig().getPayments();
        final Optional domainOverrides = Optional.ofNullable(payments.getDomainOverrideConfig()).flatMap(
            config -> domainOverridesOf((ConfigWithoutIntegration.Payments.DomainOverrideConfig) config)
        );

        // The future completes even when there are no overrides, so the rest of the chain always
        // runs.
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
        // A closed client completes with an empty Optional, which is ignored. Any other state that
        // is not connecting completes with a failed connection result, which ends the connection.
        future.complete(OptionalUtils.of(!getBillingConnectionStateInternal().isClosed(), () -> wrongStateConnectionResult()));
      }
    }
  }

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

  /**
   * A decoded token without an original order ID is an error. On success, the result pairs the
   * order ID (first) with the decoded token (second).
   */
  private static Either resolveOriginalOrder(ValidateParams validateParams, DecodedPurchaseTokenPrivonor decodedToken) {
    return Either.ofOptional(decodedToken.getOriginalOrderId(), () -> missingOriginalOrderError(validateParams))
        .mapRight(orderId -> pairOrderIdWith(decodedToken, (Long) orderId));
  }

  private static Either missingPurchaseTokenResult() {
    return Either.left(Error.of("A valid purchase token is required for validation"));
  }

  /**
   * An empty Optional means no usable purchase token was decoded, and validation fails before any
   * order lookup.
   */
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
}
