package com.privonor.android.mobile;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * In-flight-deduplicating + optionally TTL'd cache for SKU fetches.
 * <p>
 * {@link #acquire} serves hits from the cache and passes all misses to {@code fetcher}
 * in one call. Each missing SKU is fetched at most once across overlapping {@code acquire}
 * calls while its entry is in flight; an entry is fetched again only after it has expired,
 * failed or been {@link #clear}-ed. TTL is checked lazily on the next {@code acquire}
 * that touches the entry; expired entries are not proactively evicted. SKUs are matched
 * case-sensitively: two casings land in two separate entries and are fetched separately.
 */
final class PrivonorSkuCache<V> {
    private final Map<String, CacheEntry> entries = new HashMap<>();
    private final Object entriesLock = new Object();
    private final long ttlMillis;

    PrivonorSkuCache(Long ttlMillis) {
        // A null TTL becomes 0, and isExpired treats any TTL of 0 or less as never expiring.
        this.ttlMillis = ttlMillis != null ? ttlMillis : 0L;
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            // Shown in seconds for the log only; for example, 90000 ms prints as "90.0sec".
            String ttlStr = this.ttlMillis > 0
                ? (this.ttlMillis / 1000.0f) + "sec"
                : "never-expire";
            Logger.debug("[SkuCache] Initialized (ttl=%s)", ttlStr);
        }
    }

    /**
     * Returns per-SKU outcomes. Missing SKUs are passed to {@code fetcher} together;
     * callbacks run on {@code worker}.
     */
    CompletableFuture<Map<String, Either<Error, Maybe<V>>>> acquire(
        Set<String> skus,
        SkuFetcher<V> fetcher,
        ExecutorService worker
    ) {
        // Sized so skus.size() entries fit under the default 0.75 load factor without a rehash;
        // for example, 6 SKUs gives a capacity of 9.
        Map<String, CompletableFuture<Either<Error, Maybe<V>>>> futures = new LinkedHashMap<>((int) (skus.size() / 0.75f) + 1);
        Map<String, CacheEntry> missingEntries = new LinkedHashMap<>();

        // Snapshot under the lock so concurrent `acquire` calls cannot both miss the
        // same SKU and each issue a duplicate fetch. Expired entries are replaced by
        // fresh ones (the waiter keeps the old future).
        synchronized (entriesLock) {
            // Uses a monotonic clock, so wall-clock changes never expire or revive an entry.
            long nowMillis = SystemClock.elapsedRealtime();
            for (String sku : skus) {
                CacheEntry prev = entries.get(sku);
                // An entry still in flight counts as reused, which is how overlapping calls end up
                // sharing one fetch.
                boolean isEntryBeingReused = prev != null && !prev.isExpired(nowMillis, ttlMillis);
                if (isEntryBeingReused) {
                    futures.put(sku, prev.future);
                } else {
                    // The TTL counts from when the fetch was requested, not from when it
                    // completed.
                    CacheEntry fresh = new CacheEntry(FutureUtils.deferred(), nowMillis);
                    entries.put(sku, fresh);
                    missingEntries.put(sku, fresh);
                    futures.put(sku, fresh.future);
                }
            }
        }

        if (Logger.isAllowed(LogLevel.DEBUG)) {
            int numRequested = skus.size();
            int numFetching = missingEntries.size();
            int numReused = numRequested - numFetching;
            Logger.debug("[SkuCache] acquire (requested=%d reused=%d fetching=%d)", numRequested, numReused, numFetching);
        }

        // When every SKU is reused, the fetcher is not called at all.
        if (!missingEntries.isEmpty()) {
            CompletableFuture<Map<String, Either<Error, Maybe<V>>>> fetchFuture =
                fetcher.fetch(missingEntries.keySet());
            FutureUtils.ifCompleted(fetchFuture, results -> {
                missingEntries.forEach((sku, entry) -> {
                    // A SKU missing from the results becomes an error, so its entry is evicted
                    // rather than left pending.
                    Either<Error, Maybe<V>> outcome = Maybe.ofNullable(results.get(sku))
                        .orElseGet(() -> Either.left(Error.of(
                            "Fetcher returned no outcome for the requested SKU (sku=%s)",
                            sku
                        )));
                    outcome.voidFold(
                        (Consumer<Error>) error -> {
                            // Делаем eviction записи из cache при ошибке.
                            synchronized (entriesLock) {
                                // Removes the entry only if it is still this one; clear or a later
                                // acquire may have put a newer entry under the same SKU.
                                if (entries.get(sku) == entry) entries.remove(sku);
                            }
                            // Skipped when clear has already failed this future.
                            if (!entry.future.isDone())
                                FutureUtils.completeAsLeft(entry.future, error);
                        },
                        (Consumer<Maybe<V>>) value -> {
                            // `Maybe.none()` означает что нет такого товара и не нужно его ретрив.
                            if (!entry.future.isDone())
                                FutureUtils.completeAsRight(entry.future, value);
                        }
                    );
                });
            }, worker);
        }

        // Pairs each SKU with its value by index, so it relies on all() returning values in the
        // order of the list passed.
        List<String> orderedSkus = new ArrayList<>(futures.keySet());
        return FutureUtils.map(FutureUtils.all(new ArrayList<>(futures.values()), worker), values -> {
            Map<String, Either<Error, Maybe<V>>> result = new HashMap<>();
            for (int idx = 0; idx < orderedSkus.size(); idx++)
                result.put(orderedSkus.get(idx), values.get(idx));
            return result;
        }, worker);
    }

    /**
     * Drops all cached entries and fails the ones still pending with an error;
     * later {@code acquire} calls fetch those SKUs again.
     */
    void clear() {
        List<CacheEntry> pendings;
        synchronized (entriesLock) {
            if (Logger.isAllowed(LogLevel.DEBUG))
                Logger.debug("[SkuCache] clear (num_entries=%d)", entries.size());
            // The entries are copied under the lock and completed outside it, so no waiter code
            // runs while entriesLock is held.
            pendings = new ArrayList<>(entries.values());
            entries.clear();
        }
        for (CacheEntry pending : pendings)
            if (!pending.future.isDone())
                FutureUtils.completeAsLeft(pending.future, Error.of("SKU cache was cleared before the fetch completed"));
    }

    // Each entry owns its future even when shared with concurrent `acquire` callers.
    private final class CacheEntry {

        public CacheEntry(
            CompletableFuture<Either<Error, Maybe<V>>> future,
            long createdAtMillis
        ) {
            this.future = future;
            this.createdAtMillis = createdAtMillis;
        }

        private boolean isExpired(long nowMillis, long ttlMillis) {
            // For example, with a TTL of 60000 and createdAt 1000, the entry is expired from now =
            // 61000 onward.
            return ttlMillis > 0 && (nowMillis - createdAtMillis) >= ttlMillis;
        }

        boolean isEntryExpired(CacheEntry entry, long nowMillis, long ttlMillis) {
            return entry.isExpired(nowMillis, ttlMillis);
        }

        public final CompletableFuture<Either<Error, Maybe<V>>> future;
        public final long createdAtMillis;
    }
}
