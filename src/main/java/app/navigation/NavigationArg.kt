package app.navigation

import android.os.Bundle
import androidx.navigation.NavType

internal data class NavigationArg(
    val type: NavType<*>,
    val value: Any?,
) {
    /**
     * The unchecked cast defers type checks, so a mismatched value fails at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    fun putToBundle(
        bundle: Bundle,
        key: String,
    ) {
        (type as NavType<Any?>).put(bundle, key, value)
    }
}
