/*
 * Deduplicates concurrent order status lookups keyed by order id. The first query for an id stores
 * a deferred future and runs the supplied query, and later queries for that id get the same
 * future. Entries are purged lazily on each query once their future is done and at least 500 ms
 * have passed since creation, so a finished result is reused briefly. A failed lookup is removed
 * at once so the next call retries, and clear empties the map and fails every still-pending future
 * with an error.
 */
package com.privonor.android.mobile;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

final class PrivonorOrderStatusCache {
    /**
     * Counted from creation, not completion: an entry created at 1000 that completes at 1600 is
     * already expired on the next query at or after 1600.
     */
    private static final long TTL_MILLIS = 500;

    private final Object entriesLock = new Object();
    private final Map<Long, CacheEntry> entries = new HashMap<>();

    void clear() {
        final List<CacheEntry> entries;

        synchronized (entriesLock) {
            if (Logger.isAllowed(LogLevel.DEBUG))
                Logger.debug("[OrderStatusCache] clear (num_entries=%d)", this.entries.size());

            // Futures are copied under the lock but failed outside it, so anything run by
            // completing them does not run while entriesLock is held.
            entries = new ArrayList<>(this.entries.values());
            this.entries.clear();
        }

        for (final CacheEntry entry : entries) {
            if (!entry.future.isDone()) {
                FutureUtils.completeAsLeft(
                        entry.future,
                        Error.of("Order status cache was cleared before the query completed")
                );
            }
        }
    }

    CompletableFuture<Either<Error, Maybe<StoreApi.OrderStatus>>> query(
            final long orderId,
            final Supplier<CompletableFuture<Either<Error, Maybe<StoreApi.OrderStatus>>>> queryImpl,
            final ExecutorService executorService
    ) {
        final CompletableFuture<Either<Error, Maybe<StoreApi.OrderStatus>>> resultFuture;
        final CacheEntry entry;

        synchronized (entriesLock) {
            final long now = SystemClock.elapsedRealtime();

            // Only done entries expire, so a pending lookup is never evicted however long it runs.
            entries.values().removeIf(e -> CacheEntry.isExpired(e, now));

            final CacheEntry existingEntry = entries.get(orderId);
            if (existingEntry != null) {
                // A null entry marks a cache hit and tells the code below not to start another
                // query.
                entry = null;
                resultFuture = existingEntry.future;
            } else {
                entry = new CacheEntry(FutureUtils.deferred(), now);
                entries.put(orderId, entry);
                resultFuture = entry.future;
            }
        }

        if (Logger.isAllowed(LogLevel.DEBUG)) {
            Logger.debug("[OrderStatusCache] query (order_id=%d fetching=%b)",
                    orderId,
                    entry != null
            );
        }

        if (entry != null) {
            // The supplier runs outside the lock, so a slow queryImpl does not stall other
            // callers.
            final CompletableFuture<Either<Error, Maybe<StoreApi.OrderStatus>>> apiCall =
                    queryImpl.get();

            FutureUtils.ifCompleted(
                    apiCall,
                    res -> res.voidFold(
                            error -> {
                                // A failed query is not cached, so the next call fetches again
                                synchronized (entriesLock) {
                                    // The identity check avoids removing a newer entry that
                                    // replaced this one after a clear or expiry.
                                    if (entries.get(orderId) == entry)
                                        entries.remove(orderId);
                                }

                                // Skips completion when clear has already failed this future.
                                if (!entry.future.isDone()) {
                                    FutureUtils.completeAsLeft(entry.future, error);
                                }
                            },
                            status -> {
                                if (!entry.future.isDone()) {
                                    FutureUtils.completeAsRight(entry.future, status);
                                }
                            }
                    ),
                    executorService
            );
        }

        return resultFuture;
    }

    private static final class CacheEntry {
        public final CompletableFuture<Either<Error, Maybe<StoreApi.OrderStatus>>> future;
        public final long createdAtMillis;

        public CacheEntry(
                CompletableFuture<Either<Error, Maybe<StoreApi.OrderStatus>>> future,
                long createdAtMillis
        ) {
            this.future = future;
            this.createdAtMillis = createdAtMillis;
        }

        static boolean isExpired(final CacheEntry entry, final long now) {
            return entry.isExpired(now);
        }

        private boolean isExpired(final long now) {
            return future.isDone() && (now - createdAtMillis) >= TTL_MILLIS;
        }
    }
}
