package com.yandex.pay.inapps.base.presentation.navigation.bottomsheet

import android.net.Uri
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.FeaturesGraph
import com.yandex.pay.inapps.core.navigation.NavigatorHolder
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetNavigator
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import mvi.ui.RouterViewModel

/**
 * The bottom sheet host: builds the sheet's own graph from the features and routes the sheet's
 * commands to the navigator the fragment binds.
 */
internal class BottomSheetNavViewModel @AssistedInject constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    storeConfig: StoreConfig,
    router: BottomSheetRouter,
    private val navigatorHolder: NavigatorHolder<@JvmSuppressWildcards BottomSheetNavigator>,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
) : RouterViewModel<Unit, Nothing>(Unit, storeConfig, router) {

    /**
     * The graph holds every feature's graph; the sheet opens at the screen whose deep link is the
     * route saved under [SCREEN_ROUTE_KEY], with the route's other arguments as its own. A
     * controller that already has a graph (recreated view) keeps it.
     */
    fun setupNavGraph(navController: NavController) {
        if (navController.currentBackStackEntry != null) return
        val graph = NavGraph(navController.navigatorProvider.getNavigator(NavGraphNavigator::class.java))
        destinations.values.filterIsInstance<FeaturesGraph>()
            .forEach { graph.addDestination(it.createNavGraph(navController)) }
        val route = savedStateHandle.get<String>(SCREEN_ROUTE_KEY) ?: return
        val request = NavDeepLinkRequest.Builder.fromUri(Uri.parse(route)).build()
        val featureGraph = graph.firstOrNull { it.hasDeepLink(request) } ?: return
        val screen = featureGraph.matchDeepLink(request)?.destination ?: return
        if (featureGraph is NavGraph && screen.parent === featureGraph) featureGraph.setStartDestination(screen.id)
        graph.setStartDestination(featureGraph.id)
        navController.setGraph(graph, bundleOf(*savedStateHandle.keys().map { it to savedStateHandle.get<Any>(it) }.toTypedArray()))
    }

    fun bindNavigator(navigator: BottomSheetNavigator) {
        navigatorHolder.setNavigator(navigator)
    }

    override fun onCleared() {
        navigatorHolder.removeNavigator()
        super.onCleared()
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<BottomSheetNavViewModel>

    companion object {
        /** The argument of the sheet's route that carries the route of the screen it opens. */
        const val SCREEN_ROUTE_KEY = "bottom_sheet_screen_route"
    }
}
