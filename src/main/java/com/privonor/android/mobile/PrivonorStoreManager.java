/*
 * Sends one project's store requests through a StoreApi client, attaching the auth token set by
 * updateAuthToken. Until a token is set, order creation fails at once with an error and the
 * supplier handed to the order-status cache yields one, while item queries go out without user
 * auth. Lookups by SKU go through a SKU cache that reuses cached or in-flight entries and hands
 * only the misses to a ChunkedSkuFetcher built per call. The token is the one piece of mutable
 * state shared across threads, and shutdown clears both caches.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/* package */ final class PrivonorStoreManager {
    private final ProjectId projectId;
    private final StoreApi.Api api;
    // Null until a token is set via `updateAuthToken`.
    private volatile AuthToken authToken;

    /**
     * Keyed by SKU; its expiry comes from the constructor's skuCacheTtlMillis.
     */
    private final PrivonorSkuCache<FetchedVirtualItem> virtualItemCache;
    private final PrivonorOrderStatusCache orderStatusCache;

    public PrivonorStoreManager(
        ProjectId projectId,
        PrivonorApiAnalytics analytics,
        Long skuCacheTtlMillis
    ) {
        this.projectId = projectId;
        this.api = new StoreApi.Api(analytics);

        // A null TTL is passed as-is, and PrivonorSkuCache turns null or a non-positive value into
        // entries that never expire.
        this.virtualItemCache = new PrivonorSkuCache<>(skuCacheTtlMillis);
        this.orderStatusCache = new PrivonorOrderStatusCache();
    }

    /**
     * Reads the volatile token once into a local so a concurrent updateAuthToken cannot change it
     * between the null check and its use; with no token, returns an already-completed Left from
     * toError and never calls action.
     */
    private <T> CompletableFuture<Either<Error, T>> withAuthToken(
        Function<AuthToken, CompletableFuture<Either<Error, T>>> action,
        Supplier<Error> toError
    ) {
        AuthToken token = this.authToken;
        if (token != null)
            return action.apply(token);
        return FutureUtils.completedAsLeft(toError.get());
    }

    public CompletableFuture<Either<Error, StoreApi.CreateOrderResult>> createOrderBySkuAsync(
        String sku,
        StoreApi.PaymentOptions paymentOptions,
        long quantity,
        String currency,
        ExecutorService worker
    ) {
        // Without a token nothing is sent and the future completes with an error that names the
        // SKU.
        return withAuthToken(
            authToken -> api.createOrderBySkuAsync(projectId, authToken, sku, paymentOptions, quantity, currency, worker),
            () -> Error.of("Couldn't create an order without an auth token (sku=%s)", sku)
        );
    }

    public CompletableFuture<Either<Error, Maybe<StoreApi.OrderStatus>>> queryOrderStatusAsync(
        long orderId,
        ExecutorService worker
    ) {
        // The cache gets a supplier, not a future, so the token check and the request run only
        // when the cache invokes it, reading whatever token is current then.
        return orderStatusCache.query(
            orderId,
            () -> withAuthToken(
                authToken -> api.queryOrderStatusAsync(projectId, authToken, orderId, worker),
                () -> Error.of("Couldn't query an order without an auth token (order_id=%d)", orderId)
            ),
            worker
        );
    }

    public CompletableFuture<Either<Error, StoreApi.VirtualItems>> querySellableItemsAsync(
        int limit,
        int offset,
        List<String> skus,
        String country,
        List<String> platforms,
        String locale,
        Boolean preview,
        // If `true`, include the user auth token in the request (if present).
        boolean includeUserAuth,
        ExecutorService worker
    ) {
        // Reads the field directly; includeUserAuth true with no token set passes null, the same
        // as false.
        return api.querySellableItemsAsync(
            projectId,
            includeUserAuth ? authToken : null,
            limit,
            offset,
            skus,
            country,
            platforms,
            locale,
            preview,
            worker
        );
    }

    public CompletableFuture<Either<Error, StoreApi.VirtualItems>> queryVirtualItemsAsync(
        int limit,
        int offset,
        List<String> skus,
        String country,
        List<String> platforms,
        String locale,
        Boolean preview,
        // If `true`, include the user auth token in the request (if present).
        boolean includeUserAuth,
        ExecutorService worker
    ) {
        // Same token handling as querySellableItemsAsync, but calls api.queryVirtualItemsAsync.
        return api.queryVirtualItemsAsync(
            projectId,
            includeUserAuth ? authToken : null,
            limit,
            offset,
            skus,
            country,
            platforms,
            locale,
            preview,
            worker
        );
    }

    public CompletableFuture<Map<String, Either<Error, Maybe<FetchedVirtualItem>>>> queryVirtualItemsBySkusAsync(
        Set<String> skus,
        String country,
        String locale,
        boolean includeUserAuth,
        boolean preview,
        int chunkMaxSize,
        int maxParallelism,
        AsyncRetryScheduler.RetryPolicy retryPolicy,
        ExecutorService worker,
        // For instrumentation; receives the stopwatch once the result future completes.
        Consumer<StartStopWatch> onCompletion
    ) {
        // No stopwatch is created when onCompletion is null, and the completion hook below is
        // skipped.
        StartStopWatch startStopWatch = onCompletion != null ? new StartStopWatch() : null;
        // Fallback for responses without a geo locale; each absent part becomes an empty string,
        // and with both null the fallback is null.
        Locale initLocale = country != null || locale != null
            ? new Locale(country != null ? country : "", locale != null ? locale : "")
            : null;
        // One request per chunk: limit equals the chunk size and offset is 0, so the query asks
        // for every SKU in the chunk at once; platforms is always null here.
        ChunkedSkuFetcher.PerChunkFetch<FetchedVirtualItem> fetch = skusForOneRequest -> FutureUtils.mapRight(querySellableItemsAsync(
            skusForOneRequest.size(),
            0,
            skusForOneRequest,
            country,
            null,
            locale,
            preview,
            includeUserAuth,
            worker
        ), sellableItems -> {
            // Prefers the locale the response reports, otherwise initLocale, which may itself be
            // null.
            Locale maybeGeoLocale = sellableItems.getGeoLocale()
                .toOptional()
                .orElse(initLocale);
            // hasMore from the response is carried into the page unchanged.
            return new ChunkedSkuFetcher.Page<>(
                sellableItems.getItems().stream()
                    .filter(item -> {
                        // An item whose type is absent or not accepted by PrivonorItemType.parse
                        // is logged and dropped, so its SKU gets no item from this page.
                        Maybe<String> itemType = item.getType();
                        if (itemType.flatMap(PrivonorItemType::parse).isSome()) return true;
                        Logger.warn(
                            "[SkuFetch] Skipping item with unsupported type (sku=%s type=%s)",
                            item.getSku(),
                            itemType.orElse("unknown")
                        );
                        return false;
                    })
                    .map(item -> new FetchedVirtualItem(item, maybeGeoLocale))
                    .collect(Collectors.toList()),
                sellableItems.hasMore()
            );
        }, worker);
        // The fetcher maps each returned item back to its cache key through
        // getVirtualItem().getSku(), so that value must match the requested SKU string exactly.
        CompletableFuture<Map<String, Either<Error, Maybe<FetchedVirtualItem>>>> result = virtualItemCache.acquire(
            skus,
            new ChunkedSkuFetcher<>(
                fetch,
                item -> item.getVirtualItem().getSku(),
                chunkMaxSize,
                maxParallelism,
                retryPolicy,
                worker
            ),
            worker
        );
        // onCompletion runs on worker once the per-SKU result map completes.
        if (startStopWatch != null) {
            FutureUtils.ifCompleted(result, x -> onCompletion.accept(startStopWatch), worker);
        }
        return result;
    }

    /**
     * Pending SKU fetches end with a cleared-cache error; the auth token is left as it is.
     */
    public void shutdown() {
        virtualItemCache.clear();
        orderStatusCache.clear();
    }

    /**
     * Passing null removes the token, after which order calls fail fast and item queries go
     * without user auth.
     */
    public void updateAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }
}
