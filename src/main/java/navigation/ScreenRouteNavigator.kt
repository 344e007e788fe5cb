package navigation

import androidx.core.net.toUri
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavOptions
import androidx.navigation.fragment.FragmentNavigator
import app.navigation.NavigationArg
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
    private val arguments: Map<String, NavigationArg> = screenRoute.args

    /**
     * Does nothing when either call in the chain returns null.
     */
    fun applyArgumentsToEntry(navController: NavController) {
        navController.currentBackStackEntry?.arguments
            ?.apply { putAll(arguments.toBundle()) }
    }

    fun saveArgumentsToHandle(savedStateHandle: SavedStateHandle) {
        val bundle = arguments.toBundle()
        bundle.keySet().forEach { key -> savedStateHandle[key] = bundle.get(key) }
    }

    /**
     * route reaches baseOptionsFactory only when the route carries no options of its own.
     */
    fun navigate(
        navController: NavController,
        route: Int? = null,
        navigatorExtras: FragmentNavigator.Extras? = null
    ) {
        // The route's arguments go with the navigation: a back stack entry's arguments are a copy
        // once it exists, so applyArgumentsToEntry can't add them afterwards.
        val destination = navController.graph.matchDeepLink(NavDeepLinkRequest.Builder.fromUri(uri.toUri()).build())?.destination
        // An id is found only in the current destination's graph and its parents: a screen of another
        // nested graph is reached through that graph when it is its start, else by its link (its
        // arguments then reach it through the entry's handle).
        val current = navController.currentDestination
        val graph = (current as? NavGraph) ?: current?.parent ?: navController.graph
        val id = when {
            destination == null || arguments.isEmpty() -> null
            graph.findNode(destination.id) != null -> destination.id
            destination.parent?.startDestinationId == destination.id -> destination.parent!!.id
            else -> null
        }
        if (id != null) {
            navController.navigate(id, arguments.toBundle(), options ?: baseOptionsFactory(route), navigatorExtras)
        } else navController.navigate(uri.toUri(), options ?: baseOptionsFactory(route), navigatorExtras)
    }
}
