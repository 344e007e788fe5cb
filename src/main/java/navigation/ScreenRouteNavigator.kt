package navigation

import androidx.core.net.toUri
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.FragmentNavigator
import app.navigation.toBundle
import navigation.route.ScreenRoute

/**
 * Navigates to a route's URI. The route's own nav options take priority over the base options
 * factory.
 */
class ScreenRouteNavigator(
    screenRoute: ScreenRoute,
    private val baseOptionsFactory: (Int?) -> NavOptions,
) {
    private val uri = screenRoute.route
    private val options = screenRoute.navOptions
    private val arguments: Map<String, Any?> = screenRoute.args

    /**
     * Does nothing when either call in the chain returns null.
     */
    fun NavController.applyArgumentsToEntry() {
        z()?.d()
            ?.apply { putAll(arguments.toBundle()) }
    }

    fun SavedStateHandle.saveArgumentsToHandle() {
        val bundle = arguments.toBundle()
        bundle.keySet().forEach { key -> this[key] = bundle.get(key) }
    }

    /**
     * menuItemId reaches baseOptionsFactory only when the route carries no options of its own.
     */
    fun NavController.navigate(
        menuItemId: Int? = null,
        extras: FragmentNavigator.Extras? = null
    ) = navigate(
        uri.toUri(), options ?: baseOptionsFactory(menuItemId), extras
    )
}
