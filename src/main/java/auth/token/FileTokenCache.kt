/*
 * Keeps one token string in SharedPreferences under a fixed key, and passes any stored value
 * through OAuthToken::requireValue before read returns it.
 */
package auth.token

import android.content.SharedPreferences
import androidx.core.content.edit
import com.yandex.pay.inapps.core.utils.cache.Cache
import oauth.OAuthToken

internal class FileTokenCache(private val prefs: SharedPreferences) : Cache<String> {

    override fun clear(): Unit = prefs.edit {
        remove(AUTH_TOKEN)
    }

    override fun read(): String? =
        prefs.getString(AUTH_TOKEN, null)?.let(OAuthToken::requireValue)

    /**
     * The edit extension applies by default, so the write reaches disk asynchronously.
     */
    override fun write(value: String): Unit = prefs.edit {
        putString(AUTH_TOKEN, value)
    }

    private companion object {
        const val AUTH_TOKEN = "AUTH_TOKEN"
    }
}
