/*
 * Builds the cashback screen's navigation graph, which holds a single fragment destination. That
 * destination's route is also its deep-link URI pattern, and the graph is routed at the start
 * route plus "/graph".
 */
package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.createGraph
import androidx.navigation.fragment.fragment
import com.yandex.pay.inapps.base.presentation.features.cashbackinfo.CashbackFragment
import com.yandex.pay.inapps.base.presentation.navigation.api.CashbackFeature

/**
 * The cashback details screen.
 */
internal class CashbackNavFeature : CashbackFeature {

    override val startRoute = "yandex-pay://base/cashback"

    /**
     * Navigating by route or by deep link opens the same fragment, because both use the one
     * startRoute string.
     */
    override fun createNavGraph(navController: NavController): NavGraph =
        navController.createGraph(startDestination = startRoute, route = "$startRoute/graph") {
            fragment<CashbackFragment>(startRoute) { deepLink { uriPattern = startRoute } }
        }
}
