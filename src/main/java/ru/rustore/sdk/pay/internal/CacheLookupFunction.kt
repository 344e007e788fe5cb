/*
 * Resolves a key entry, returning a non-null entry unchanged; when it is null, loads keys from the
 * owner's cache source, maps them through a KeysCacheUpdater on that cache, then through a
 * KeyByIdFinder for this key.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

internal class CacheLookupFunction(
    private val owner: KeyStore,
    private val key: String
) : (KeyEntry?) -> Single<KeyEntry> {
    override fun invoke(entry: KeyEntry?): Single<KeyEntry> =
        if (entry != null) {
            Single.from(KeyEntrySingle(entry))
        } else {
            // Nothing cached: load the keys and look the requested one up
            val keysCache = owner.keysCache
            val single = synchronized(keysCache) {
                keysCache.keysSource.loadKeys().map(KeysCacheUpdater(keysCache))
            }
            single.map(KeyByIdFinder(key))
        }
}
