/*
 * Holds one token in a plain field, and @Volatile makes a write on one thread visible to reads on
 * other threads.
 */
package auth.token

import com.yandex.pay.inapps.core.utils.cache.Cache

internal class MemoryTokenCache : Cache<String> {

    @Volatile
    private var token: String? = null

    override fun clear() {
        token = null
    }

    override fun read(): String? = token

    override fun write(value: String) {
        token = value
    }
}
