package navigation.route

import androidx.navigation.NavOptions

/**
 * Only route is required; navOptions defaults to null and args to an empty map.
 */
data class ScreenRoute(
	val route: String,
	val navOptions: NavOptions? = null,
	val args: Map<String, Any?> = emptyMap(),
)
