package app.di.storage

import android.content.SharedPreferences
import androidx.core.content.edit
import com.yandex.pay.inapps.core.utils.cache.Cache

class PopupHintCache(
    private val sharedPreferences: SharedPreferences,
) : Cache<Boolean> {
    /**
     * Before any set the hint counts as not shown.
     */
    override fun get() = sharedPreferences.getBoolean(PreferencesConstants.POPUP_LOGIN_HINT_STATE_KEY, Defaults.IS_HINT_SHOWN)

    override fun set(value: Boolean) {
        // edit uses apply, so memory updates at once and the disk write follows later.
        sharedPreferences.edit {
            putBoolean(PreferencesConstants.POPUP_LOGIN_HINT_STATE_KEY, value)
        }
    }

    private object PreferencesConstants {
        /**
         * Changing this key drops stored state.
         */
        const val POPUP_LOGIN_HINT_STATE_KEY = "PopupLoginHintState"
    }

    private object Defaults {
        const val IS_HINT_SHOWN = false
    }
}
