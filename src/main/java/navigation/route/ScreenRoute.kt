/*
 * Pairs a destination route with optional navigation options and named arguments.
 */
package navigation.route

import androidx.navigation.NavOptions
import app.navigation.NavigationArg

data class ScreenRoute(
	val route: String,
	val navOptions: NavOptions? = null,
	val args: Map<String, NavigationArg> = emptyMap(),
)
