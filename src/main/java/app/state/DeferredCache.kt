/*
 * Caches one asynchronous load per key so that callers share a single Deferred result. getData
 * returns the cached Deferred, or calls fetch, which creates, stores and starts a lazy load in the
 * supplied scope. Subclasses supply loadFromSource.
 */
package app.state

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class DeferredCache<K : Any, V>(
    appScope: CoroutineScope,
) {

    private val scope = appScope

    private val cache: ConcurrentHashMap<K, Deferred<Result<V>>> = ConcurrentHashMap()

    /**
     * Serializes fetch so that two cache misses on the same key cannot both start a load.
     */
    private val loadMutex = Mutex()

    protected abstract suspend fun loadFromSource(key: K): Result<V>

    private fun getDeferred(
        key: K
    ): Deferred<Result<V>>? =
        cache[key]

    suspend fun getData(
        key: K,
        forceLoad: Boolean = false,
    ): Deferred<Result<V>> =
        when {
            // A forced call puts a new load in place of the entry, even while the previous load is
            // still running.
            forceLoad -> fetch(key, forceLoad)
            else -> getDeferred(key) ?: fetch(key, forceLoad)
        }

    // Reuses a pending or finished load unless forced; failed loads are evicted.
    private suspend fun fetch(
        key: K,
        forceLoad: Boolean,
    ): Deferred<Result<V>> = loadMutex.withLock {
        var deferred = if (!forceLoad) cache[key] else null
        if (deferred == null) {
            deferred =
                scope.async(Dispatchers.IO, CoroutineStart.LAZY) {
                    loadFromSource(key).also {
                        if (it.isFailure) cache.remove(key)
                    }
                }
            cache[key] = deferred
            deferred.start()
        }
        return@withLock deferred
    }
}
