/*
 * Stores one boolean, the popup login hint state, in SharedPreferences under a fixed key, through
 * the Cache read, write and clear contract.
 */
package app.di.storage

import javax.inject.Inject
import android.content.SharedPreferences
import androidx.core.content.edit
import com.yandex.pay.inapps.core.utils.cache.Cache

internal class PopupHintCache @Inject constructor(
    private val sharedPreferences: SharedPreferences,
) : Cache<Boolean> {
    /**
     * Returns false if the key was never written or has been cleared.
     */
    override fun read() = sharedPreferences.getBoolean(PreferencesConstants.POPUP_LOGIN_HINT_STATE_KEY, Defaults.IS_HINT_SHOWN)

    override fun write(value: Boolean) {
        // The androidx edit helper applies by default, so read sees the new value at once while
        // the disk write happens in the background.
        sharedPreferences.edit {
            putBoolean(PreferencesConstants.POPUP_LOGIN_HINT_STATE_KEY, value)
        }
    }

    /**
     * Once the key is removed, read falls back to the false default.
     */
    override fun clear() {
        sharedPreferences.edit {
            remove(PreferencesConstants.POPUP_LOGIN_HINT_STATE_KEY)
        }
    }

    private object PreferencesConstants {
        const val POPUP_LOGIN_HINT_STATE_KEY = "PopupLoginHintState"
    }

    private object Defaults {
        const val IS_HINT_SHOWN = false
    }
}
