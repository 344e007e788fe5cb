package com.privonor.android.mobile;

import android.app.Activity;
import android.net.Uri;
import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class BillingClientImplPrivonor extends IBillingClientImpl {
    // Higher invoice ids are treated as more recent.
    private static final Comparator<Server.OrderStatusInfo.Invoice> INVOICES_BY_RECENCY =
            Comparator.comparingLong(Server.OrderStatusInfo.Invoice::getInvoiceId);

    private final ThreadPool threadPool;
    private final ProductDetailsMemo productDetailsMemo = new ProductDetailsMemo();

    private void handleOrderCreationResult(Either either, CompletableFuture future,
            ConfigWithoutIntegration.Payments.EventListeners listeners, String payload, Consumer errorHandler,
            Activity activity, boolean launchFlag, ConfigWithoutIntegration.Payments payments,
            ConfigWithoutIntegration.Common common, AsyncRetryScheduler.Canceller canceller, ProductDetails details) {
        // Exceptions from the fold, including those thrown while opening the payment, are reported
        // through errorHandler instead of completing the future. The catch reads details, so
        // details must be non-null.
        try {
            BillingClientImplPrivonor self = this;
            either.voidFold((Consumer<BillingResult>) result -> completeOrderCreationAsFailed(future, result),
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
        // The order-creation outcome is always handled on the main thread, whatever thread
        // delivered it.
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
        // The purchases listener always gets a null purchase list on failure.
        getListener().onPurchasesUpdated(reportedResult, null);
        // Tested on the original result, not the reported one, so the cancelled listener fires for
        // code 1 whether or not the result was swapped. It runs after the purchases listener.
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

    private void notifyPurchasesIfPresent(ConfigWithoutIntegration.Payments.EventListeners listeners,
            Optional purchases) {
        BillingClientImplPrivonor self = this;
        // An empty Optional notifies nobody: neither the purchases listener nor the completed
        // listener is called.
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
        // Once the connection is closed, the result is dropped and no listener is called.
        getBillingConnectionStateInternal()
                .ifNotClosed(() -> self.dispatchPurchaseResult(either, fallbackError, listeners));
    }

    private void onLaunchBillingFlowFinished(StartStopWatch watch, Supplier fallbackError,
            ConfigWithoutIntegration.Payments.EventListeners listeners, Either either) {
        // A null watch means timing is disabled for this launch.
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

    private static Optional findLoadedListener(ConfigWithoutIntegration.Payments.EventListeners listeners) {
        return Optional.ofNullable(listeners.getLoadedListener());
    }

    private static Uri toAppRedirectUri(String target) {
        return Uri.parse("app://" + target);
    }

    private static BillingResult buildExhaustedAttemptsResult(AccessToken token) {
        return Error.of("Exhausted all attempts to query actual invoice status (token=%s)", token.getToken())
                .toBillingResult();
    }

    private static BillingResult resolveExhaustedAttempts(AccessToken accessToken, Long expectedInvoiceId,
            Supplier fallbackResult) {
        Logger.warnD("Were unable to get a final invoice status after multiple attempts, the order was either unexpectedly canceled or got stuck in processing (access_token=%s expected_invoice_id=%s)",
                accessToken.getToken(), Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
        // A caller-supplied fallback result wins over the generic exhausted-attempts error. The
        // warning is logged in both cases.
        return OptionalUtils.fold(Optional.ofNullable(fallbackResult), Supplier::get,
                () -> buildExhaustedAttemptsResult(accessToken));
    }

    /**
     * A failed status request ends the retry loop at once instead of asking for another attempt.
     */
    private static Either terminateOnStatusError(AccessToken accessToken, Long expectedInvoiceId, Error e) {
        return Either.left(AsyncRetryScheduler.Action.forTerminate(Error.of("Failed to fetch invoice status (access_token=%s expected_invoice_id=%s): '%s'",
                accessToken.getToken(), Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"), e)));
    }

    private static boolean isExpectedInvoice(Long expectedInvoiceId, Server.OrderStatusInfo.Invoice invoice) {
        // Unboxes expectedInvoiceId, so it must be non-null. Its only caller reaches it after
        // checking for null.
        return invoice.getInvoiceId() == expectedInvoiceId.longValue();
    }

    private static String getInvoiceStatusName(Server.OrderStatusInfo.Invoice invoice) {
        return invoice.getStatus().toString();
    }

    /**
     * Records the raw invoice list before the empty check and the expected-id filter, so a later
     * exhausted-retry resolution sees everything the server last reported. An empty order becomes
     * a single CANCELED invoice with id -1. A missing expected invoice asks for another attempt
     * instead of judging the others.
     */
    private static Either evaluateOrderStatus(AtomicReference lastInvoices, Long expectedInvoiceId,
            AccessToken accessToken, Server.OrderStatusInfo info) {
        List invoices = info.getInvoices();
        lastInvoices.set(invoices);
        if (invoices.isEmpty()) {
            // An order without invoices is treated as canceled
            invoices = ListFactory.of(new Server.OrderStatusInfo.Invoice(InvoicesDataResponse.Status.CANCELED, -1L, null));
        } else if (expectedInvoiceId != null) {
            List list = (List) invoices.stream().filter(invoice -> isExpectedInvoice(expectedInvoiceId, invoice))
                    .collect(Collectors.toList());
            if (list.isEmpty()) {
                Logger.debug("Expected invoice is not in the order status yet, will query again (expected_invoice_id=%d reported_invoices=%d)",
                        expectedInvoiceId, Integer.valueOf(invoices.size()));
                return Either.left(AsyncRetryScheduler.Action.forTryAgain());
            }
            invoices = list;
        }
        // When no invoice is chosen, the Either below carries a try-again action on its left side
        // rather than a terminal failure.
        Optional optional = selectDefinitiveInvoice(invoices);
        // The level check skips building the last known status string when debug logging is off.
        // That status is taken from the highest invoice id among the candidates, or "n/a" if there
        // are none.
        if (!optional.isPresent() && Logger.isAllowed(LogLevel.DEBUG)) {
            Logger.debug("Waiting on a definitive invoice status, will attempt to query the status again (token=%s last_known_status=%s)",
                    accessToken.getToken(),
                    invoices.stream().max(INVOICES_BY_RECENCY)
                            .map(invoice -> getInvoiceStatusName(invoice)).orElse("n/a"));
        }
        return Either.ofOptional(optional, AsyncRetryScheduler.Action::forTryAgain);
    }

    private static CompletableFuture queryInvoiceStatusAttempt(AccessToken accessToken, Long expectedInvoiceId,
            boolean trackOnlyKnownInvoice, ThreadPool pool, AtomicReference lastInvoices) {
        Logger.debug("Trying to acquire invoice status (access_token=%s expected_invoice_id=%s)", accessToken.getToken(),
                Optional.ofNullable(expectedInvoiceId).map(String::valueOf).orElse("n/a"));
        // Both outcomes of the status request are mapped to retry actions on the pool executor.
        // Errors terminate, and statuses are evaluated.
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

    private static Either finishInvoiceStatusQuery(AccessToken accessToken, Long expectedInvoiceId,
            AtomicReference lastInvoices, Either either) {
        // Only the failure side goes through resolveRetryFailure, which may turn it into either
        // side. Invoices are logged and passed through unchanged.
        return either.flatMapLeft((Function<AsyncRetryScheduler.Failure, Either>) failure -> resolveRetryFailure(accessToken,
                expectedInvoiceId, lastInvoices, failure)).mapRight(invoice -> logReceivedInvoice(expectedInvoiceId, invoice));
    }

    /**
     * Code 6 when failures count as errors, otherwise code 1, matching the split in
     * handleInvoiceStatus.
     */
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

    private static CompletableFuture handleInvoiceStatus(OrderInfo info,
            PrivonorPurchaseManager.IBundleContentResolver resolver, ThreadPool pool, boolean isFailureAnError,
            Server.OrderStatusInfo.Invoice invoice) {
        Logger.debug("Received an order status from the server: '%s' (order_id=%d completed_order_id=%d sku=%s invoice_id=%d)",
                invoice.getStatus(), Long.valueOf(info.orderId),
                invoice.getCompletedOrderId().orElse(Long.valueOf(-1L)), info.skuNe,
                Long.valueOf(invoice.getInvoiceId()));
        // Only DONE leads to a purchase result. The bundle contents are resolved first and
        // combined with the invoice id on the pool executor.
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
        // This catch only covers exceptions thrown while choosing the future. Failures inside the
        // bundle resolution future are not turned into a BillingResult here.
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

    private void onVirtualItemsFetched(StartStopWatch watch, QueryProductDetailsParams params,
            ConfigWithoutIntegration.Common common, ProductDetailsResponseListener listener, Map virtualItems) {
        // A separate watch times only the assembly step, and only when overall timing is enabled.
        StartStopWatch assemblyWatch;
        if (watch != null) {
            assemblyWatch = new StartStopWatch();
        } else {
            assemblyWatch = null;
        }
        // Product details are built through this client's memo, so repeated queries can reuse
        // entries across calls.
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
        // Listener delivery always happens on the main thread and is skipped if the client closed
        // in the meantime.
        scheduleOnMainThread(() -> self.dispatchProductDetailsResultIfNotClosed(either, listener));
    }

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

    private void fetchProductDetailsAuthenticated(QueryProductDetailsParams params,
            ConfigWithoutIntegration.Common common, StartStopWatch watch, ProductDetailsResponseListener listener,
            Consumer errorHandler, AuthPayload payload) {
        // The state check and the start of the fetch happen under the client lock, so a state
        // change cannot slip in between. The completion callbacks run later on the pool without
        // the lock.
        synchronized (this) {
            IBillingConnectionStatePrivonor billingConnectionStateInternal = getBillingConnectionStateInternal();
            if (billingConnectionStateInternal instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                BillingConnectionStatePrivonor.IAuthenticated authenticated = (BillingConnectionStatePrivonor.IAuthenticated) billingConnectionStateInternal;
                Object[] args = new Object[1];
                // Collecting to a set drops duplicate product ids, so sku_count counts distinct
                // ids. The failure message in toProductDetailsQueryFailure counts list entries
                // instead.
                Set skus = params.getProductList().stream().map(QueryProductDetailsParams.Product::getProductId)
                        .collect(Collectors.toSet());
                args[0] = skus.size();
                Logger.debug("Fetching virtual items from the server (sku_count=%d)", args);
                PrivonorStoreManager storeManager = authenticated.getStoreManager();
                ThreadPool threadPool = this.threadPool;
                // A null sink skips fetch timing when no watch was given.
                Consumer fetchTimingSink = watch != null ? (fetchWatch -> stopQueryDetailsFetchedWatch(fetchWatch)) : null;
                BillingClientImplPrivonor self = this;
                // On failure only errorHandler is told. The listener is not called on this path.
                FutureUtils.ifCompleted(fetchVirtualItemsBySkusAsync(storeManager, common, skus, threadPool, fetchTimingSink),
                        virtualItems -> self.onVirtualItemsFetched(watch, params, common, listener, virtualItems),
                        e -> onVirtualItemsFetchFailed(errorHandler, skus, e),
                        this.threadPool.getExecutorService());
            } else {
                // The wrong-state message is logged only when the client is not closed. The
                // failure is still scheduled, and its dispatch checks again for a closed client.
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

    /**
     * Hands back the already running future, so concurrent purchase queries share a single fetch.
     */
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

    /**
     * Replaces the connection state with a copy that has no pending purchases query, so the next
     * query starts a new fetch.
     */
    private void clearPendingPurchasesQuery(BillingConnectionStatePrivonor.IAuthenticated authenticated,
            CompletableFuture future) {
        Logger.debug("Removing existing pending purchases fetch request");
        setBillingConnectionState(authenticated.withPurchasesQueryFutureI(null));
    }
}
