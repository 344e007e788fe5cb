/*
 * Builds a Bundle from named navigation args, each written by its own NavType; a plain String
 * becomes a StringType arg.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavType

internal fun Map<String, NavigationArg>.toBundle(): Bundle =
    Bundle().apply {
        // Inside apply, this is the new Bundle, so each entry is written into it under its map
        // key.
        forEach { (key, value) ->
            value.putToBundle(this, key)
        }
    }

internal fun String.toNavigationArg() = NavigationArg(NavType.StringType, this)
