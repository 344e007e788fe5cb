/*
 * Pairs a NavType with a value so the value can be written into a Bundle under a key the caller
 * picks.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavType

data class NavigationArg(
    val navType: NavType<*>,
    val value: Any?,
) {
    /**
     * The cast lets put accept value from a NavType<*>, so the caller must keep value's type
     * matching navType.
     */
    @Suppress("UNCHECKED_CAST")
    fun putToBundle(
        bundle: Bundle,
        key: String,
    ) {
        (navType as NavType<Any?>).put(bundle, key, value)
    }
}
