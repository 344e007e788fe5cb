/*
 * Builds the split error screen's navigation graph, which holds a single fragment destination.
 * That destination's route is also its deep-link URI pattern, and the graph is routed at the start
 * route plus "/graph".
 */
package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.createGraph
import androidx.navigation.fragment.fragment
import com.yandex.pay.inapps.base.presentation.features.error.split.SplitErrorFragment
import com.yandex.pay.inapps.base.presentation.navigation.api.ErrorFeature

/**
 * The split payment's error screen.
 */
internal class ErrorNavFeature : ErrorFeature {

    override val startRoute = "yandex-pay://base/split_error"

    /**
     * The graph's own route differs from its start destination's by the "/graph" suffix, so each
     * destination route is unique.
     */
    override fun createNavGraph(navController: NavController): NavGraph =
        navController.createGraph(startDestination = startRoute, route = "$startRoute/graph") {
            fragment<SplitErrorFragment>(startRoute) { deepLink { uriPattern = startRoute } }
        }
}
