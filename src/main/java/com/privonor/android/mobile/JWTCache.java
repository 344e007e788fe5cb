package com.privonor.android.mobile;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.function.Function;

/**
 * Caches decoded JWTs keyed by the raw token string. Every read or write of entries and context
 * happens under stateLock. After shutdown, decode only returns errors.
 */
final class JWTCache implements ComponentCallbacks2 {
    private final static long DEFAULT_ENTRY_TTL_MILLIS = 5 * 60 * 1000;
    private final static int DEFAULT_MAX_CAPACITY = 8;

    private final LinkedHashMap<String, CacheEntry> entries;
    private final long entryTtlMillis;
    private final int maxCapacity;

    private final Object stateLock = new Object();
    private Context context;

    private JWTCache(Context context,
                     int maxCapacity,
                     Long entryTtlMillis) {
        this.context = context;
        // A non-positive capacity falls back to 8. A null TTL falls back to 5 minutes. An explicit
        // TTL of 0 or less disables expiry.
        this.maxCapacity = maxCapacity <= 0 ? DEFAULT_MAX_CAPACITY : maxCapacity;
        this.entryTtlMillis = entryTtlMillis != null ? entryTtlMillis : DEFAULT_ENTRY_TTL_MILLIS;

        // Access order (true) makes iteration run from least to most recently used. Both get() and
        // put() move a key to the tail, so evictOldestUnsafe can start at the head.
        entries = new LinkedHashMap<>(this.maxCapacity, 0.75f, true);

        Logger.debug(
                "[JWTCache] Initialized (max_capacity=%d ttl=%s)",
                this.maxCapacity,
                (this.entryTtlMillis <= 0)
                        ? "persistent"
                        : (((float) this.entryTtlMillis / 1000) + "sec")
        );
    }

    /**
     * If `ttlMillis <= 0` the cache is considered to be persistent, i.e. no staleness/TTL checks
     * will be performed.
     *
     * @param context A context whose application context the cache registers its callbacks with.
     * @param maxCapacity The maximum number of entries the cache is allowed to contain. If not positive, a default
     *                    of 8 will be used. Note that the JWTs in the cache get evicted in the LRU manner.
     * @param ttlMillis Entry time-to-live in milliseconds. If null, a default of 300,000 (5 min) will be used.
     * @return A left error if creating the cache or registering the {@link ComponentCallbacks2} failed,
     *         otherwise the cache instance.
     */
    public static Either<Error, JWTCache> create(
            Context context,
            int maxCapacity,
            Long ttlMillis
    ) {
        try {
            // The cache keeps and registers with the application context, not the passed one. A
            // null context throws here and comes back as a left error.
            final var appContext = context.getApplicationContext();

            final var instance = new JWTCache(
                    appContext,
                    maxCapacity,
                    ttlMillis
            );

            appContext.registerComponentCallbacks(instance);
            return Either.right(instance);
        } catch (Exception ex) {
            Logger.errorD(ex, "Failed to register a callback with the application context");
            return Either.left(Error.of("Failed to register a callback with the application context"));
        }
    }

    /**
     * Caller must hold stateLock. Removes entries from the least recently used end while pred
     * holds, and stops at the first entry that fails it. Access order matches last access time, so
     * no expired entry sits behind a fresh one.
     */
    private void evictOldestUnsafe(Function<CacheEntry, Boolean> pred) {
        if (entries.isEmpty())
            return;

        final var it = entries.entrySet().iterator();
        while (it.hasNext()) {
            final var entry = it.next();
            if (pred.apply(entry.getValue())) {
                it.remove();
                Logger.debug("[JWTCache] Evicted an entry");
            } else break;
        }
    }

    /**
     * The cache is keyed by the original JWT string, i.e. <code>header.payload.signature</code>.
     */
    public Either<Error, DecodedJWT> decode(String accessToken) {
        Logger.debug("[JWTCache] Received a request to decode JWT");

        return NonEmptyString.of(
                accessToken,
                () -> Error.of("Tried to decode an invalid token")
        ).flatMapRight(validatedToken -> {
            synchronized (stateLock) {
                // A null context marks a shut-down cache. The check runs under the lock, so it
                // cannot interleave with shutdown().
                if (context == null)
                    return Either.left(Error.of(
                            "Cache has been shutdown, a new instance must be created"
                    ));

                // elapsedRealtime is monotonic, so wall-clock changes cannot expire or revive
                // entries.
                final var now = SystemClock.elapsedRealtime();

                final Either<Error, CacheEntry> cachedEntryOrNewEither;

                final var existingEntry = entries.get(validatedToken.toString());

                if (existingEntry != null) {
                    Logger.debug("[JWTCache] Found an existing cached decoded JWT");
                    // The entry is immutable, so a copy carries the new access time. The put below
                    // stores it.
                    cachedEntryOrNewEither = Either.right(existingEntry.withLastAccessTimeMillis(now));
                } else {
                    Logger.debug("[JWTCache] No cached decoded JWT, decoding and caching");

                    cachedEntryOrNewEither = DecodedJWT.parse(validatedToken.toString()).mapRight(
                            decodedJWT ->
                                    new CacheEntry(
                                            decodedJWT,
                                            now
                                    )
                    );

                    // Eviction runs before parsing is known to succeed, even if parsing fails.
                    // Example with capacity 8: 8 entries gives 1, so the head is removed; 5
                    // entries gives -2, so only expired entries go. The one-element array lets the
                    // lambda decrement the counter.
                    final int[] spaceNeeded = {entries.size() - maxCapacity + 1};

                    // Make room for the new entry, also evicting expired entries from the least recently used end
                    evictOldestUnsafe(it ->
                            spaceNeeded[0]-- > 0 || it.isExpired(
                                    now,
                                    entryTtlMillis
                            )
                    );
                }

                cachedEntryOrNewEither.ifRight(entry ->
                        entries.put(validatedToken.toString(), entry)
                );

                return cachedEntryOrNewEither.mapRight(cacheEntry -> cacheEntry.decodedJWT);
            }
        });
    }

    /** Evicts the entire cache no matter what. */
    public void evictAll() {
        synchronized (stateLock) {
            Logger.debug("[JWTCache] Evicting everything (num_entries=%d)..", entries.size());
            entries.clear();
        }
    }

    /** Evicts only stale entries. */
    public void evictAllStale() {
        Logger.debug("[JWTCache] Evicting stale entries..");
        // now is read before taking the lock.
        final var now = SystemClock.elapsedRealtime();
        synchronized (stateLock) {
            evictOldestUnsafe(it -> it.isExpired(now, entryTtlMillis));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // NOP
    }

    @Override
    public void onLowMemory() {
        Logger.debug("[JWTCache] Handling `onLowMemory`..");
        evictAll();
    }

    @Override
    public void onTrimMemory(int level) {
        // For the RUNNING_MODERATE, RUNNING_LOW and UI_HIDDEN levels, only stale entries are
        // dropped. For the others listed, everything is dropped. Any other level does nothing.
        switch (level) {
            case (ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE):
            case (ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW):
            case (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN): {
                Logger.debug("[JWTCache] onTrimMemory (level=%d): evicting stale only..", level);
                evictAllStale();
                break;
            }
            case (ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL):
            case (ComponentCallbacks2.TRIM_MEMORY_BACKGROUND):
            case (ComponentCallbacks2.TRIM_MEMORY_MODERATE):
            case (ComponentCallbacks2.TRIM_MEMORY_COMPLETE): {
                Logger.debug("[JWTCache] onTrimMemory (level=%d): evicting all..", level);
                evictAll();
                break;
            }
        }
    }

    /** Clears the cache, nulls out the context and unregisters the callbacks with the application context. */
    public void shutdown() {
        Logger.debug("[JWTCache] Shutdown");
        final Context ctx;
        synchronized (stateLock) {
                entries.clear();

                // Unregistering happens outside the lock. A second shutdown sees null and skips
                // it.
                ctx = context;
                context = null;
        }

        if (ctx != null)
            ctx.unregisterComponentCallbacks(this);
    }

    private final static class CacheEntry {
        public final DecodedJWT decodedJWT;
        public final long lastAccessTimeMillis;

        public CacheEntry(
                DecodedJWT decodedJWT,
                long lastAccessTimeMillis
        ) {
            this.decodedJWT = decodedJWT;
            this.lastAccessTimeMillis = lastAccessTimeMillis;
        }

        public boolean isExpired(
                long now,
                long ttlMillis
        ) {
            // Example: with a TTL of 300000, an entry last used at 1000 is expired at now=301000.
            // Exactly reaching the TTL counts as expired.
            final long age = now - lastAccessTimeMillis;
            // A non-positive TTL means the cache is persistent
            return ttlMillis > 0 && age >= ttlMillis;
        }

        public CacheEntry withLastAccessTimeMillis(long newLastAccessTimeMillis) {
            return new CacheEntry(
                    decodedJWT,
                    newLastAccessTimeMillis
            );
        }
    }
}
