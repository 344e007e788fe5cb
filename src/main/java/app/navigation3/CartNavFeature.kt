/*
 * Defines the cart screen's navigation graph and builds routes that carry the cart arguments to
 * it. The graph holds one fragment destination. Its route is the start route, which is also its
 * deep-link pattern. The graph itself is routed at the start route plus "/graph".
 */
package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.fragment
import app.navigation.NavigationArg
import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartArgs
import com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation.CartFragment
import com.yandex.pay.inapps.base.presentation.navigation.api.CartFeature
import navigation.route.ScreenRoute

/**
 * The cart screen; its arguments go under the key the cart's view model reads them by.
 */
internal class CartNavFeature : CartFeature {

    override val startRoute = "yandex-pay://base/cart"

    override fun createNavGraph(navController: NavController): NavGraph =
        navController.createGraph(startDestination = startRoute, route = "$startRoute/graph") {
            fragment<CartFragment>(startRoute) { deepLink { uriPattern = startRoute } }
        }

    /**
     * CartArgs travel as a Parcelable NavType under the key written here, so the key and the type
     * must match what the destination reads.
     */
    override fun cartRoute(args: CartArgs): ScreenRoute = createFeatureRoute(
        args = mapOf("CartArgumentsDude" to NavigationArg(NavType.ParcelableType(CartArgs::class.java), args)),
    )
}
