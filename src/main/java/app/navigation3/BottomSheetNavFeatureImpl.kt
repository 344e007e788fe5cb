package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.dialog
import app.navigation.NavigationArg
import com.yandex.pay.inapps.base.presentation.navigation.api.BottomSheetNavFeature
import com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.BottomSheetNavFragment
import com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.BottomSheetNavViewModel
import navigation.route.ScreenRoute

/**
 * The bottom sheet that shows another screen's route in its own navigation host.
 */
internal class BottomSheetNavFeatureImpl : BottomSheetNavFeature {

    override val startRoute = "yandex-pay://base/bottom_sheet"

    override fun createNavGraph(navController: NavController): NavGraph =
        navController.createGraph(startDestination = startRoute, route = "$startRoute/graph") {
            dialog<BottomSheetNavFragment>(startRoute) { deepLink { uriPattern = startRoute } }
        }

    /** The sheet opens over the screen that asks for it: its own options pop nothing, even as a new root chain. */
    override fun bottomSheetRoute(screenRoute: ScreenRoute): ScreenRoute = createFeatureRoute(
        options = NavOptions.Builder().build(),
        args = screenRoute.args + (BottomSheetNavViewModel.SCREEN_ROUTE_KEY to NavigationArg(NavType.StringType, screenRoute.route)),
    )
}
