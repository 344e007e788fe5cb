package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.createGraph
import androidx.navigation.fragment.fragment
import com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.presentation.SplitInfoFragment
import com.yandex.pay.inapps.base.presentation.navigation.api.SplitInfoFeature

/**
 * The split payment's information screen.
 */
internal class SplitInfoNavFeature : SplitInfoFeature {

    override val startRoute = "yandex-pay://base/split_info"

    override fun createNavGraph(navController: NavController): NavGraph =
        navController.createGraph(startDestination = startRoute, route = "$startRoute/graph") {
            fragment<SplitInfoFragment>(startRoute) { deepLink { uriPattern = startRoute } }
        }
}
