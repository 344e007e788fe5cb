/*
 * Builds the external link screen's one-fragment navigation graph, whose destination route doubles
 * as its deep-link pattern. It also builds routes that hand a URL to that screen as a string
 * argument.
 */
package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.fragment
import app.navigation.NavigationArg
import com.yandex.pay.inapps.base.presentation.features.externallink.ExternalLinkFragment
import com.yandex.pay.inapps.base.presentation.navigation.api.ExternalLinkFeature
import navigation.route.ScreenRoute

/**
 * The screen that opens a link outside the payment; the link goes under "url".
 */
internal class ExternalLinkNavFeature : ExternalLinkFeature {

    override val startRoute = "yandex-pay://base/external_link"

    override fun createNavGraph(navController: NavController): NavGraph =
        navController.createGraph(startDestination = startRoute, route = "$startRoute/graph") {
            fragment<ExternalLinkFragment>(startRoute) { deepLink { uriPattern = startRoute } }
        }

    /**
     * The URL goes in as a plain StringType argument that this method leaves unchanged, so an
     * empty string is passed on as it is.
     */
    override fun externalLinkRoute(url: String): ScreenRoute =
        createFeatureRoute(args = mapOf("url" to NavigationArg(NavType.StringType, url)))
}
