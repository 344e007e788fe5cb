/*
 * Builds the billing e-mail screen's navigation graph: one fragment destination, reached by its
 * route or a matching deep link, inside a graph routed at startRoute plus /graph.
 */
package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.createGraph
import androidx.navigation.fragment.fragment
import com.yandex.pay.inapps.base.presentation.navigation.api.BillingContactsFeature
import com.yandex.pay.inapps.presentation.features.paymentflow.billingemail.AddBillingEmailFragment

/**
 * The billing contact (e-mail) screen, as the user settings open it.
 */
internal class BillingContactsNavFeature : BillingContactsFeature {

    /**
     * This URI is used as the graph's start, the destination route and the deep link pattern, so
     * changing it changes all three.
     */
    override val startRoute = "yandex-pay://base/billing_contact"

    override fun createNavGraph(navController: NavController): NavGraph =
        navController.createGraph(startDestination = startRoute, route = "$startRoute/graph") {
            fragment<AddBillingEmailFragment>(startRoute) { deepLink { uriPattern = startRoute } }
        }
}
