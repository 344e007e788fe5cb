/*
 * Two-level token store: getToken checks memory first, falls back to the preferences file and
 * copies any file hit into memory. Saves and clears update both layers, memory first.
 */
package auth.token

import com.yandex.pay.inapps.core.auth.repository.IAuthTokenRepository

internal class TokenRepository(
    private val memoryCache: MemoryTokenCache,
    private val fileCache: FileTokenCache,
) : IAuthTokenRepository {

    override fun getToken(): String? {
        var token = memoryCache.read()

        if (token == null) {
            token = fileCache.read()
            if (token != null) memoryCache.write(token)
        }

        return token
    }

    override fun saveToken(token: String) {
        memoryCache.write(token)
        fileCache.write(token)
    }

    override fun clearToken() {
        memoryCache.clear()
        fileCache.clear()
    }
}
