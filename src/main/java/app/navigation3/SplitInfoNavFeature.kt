package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import com.yandex.pay.inapps.base.R
import com.yandex.pay.inapps.base.presentation.navigation.api.SplitInfoFeature

/**
 * The split payment's information screen, in the graph whose back stack entry keeps its component.
 */
internal class SplitInfoNavFeature : SplitInfoFeature {

    override val startRoute = "yandex-pay://split/info"

    override fun createNavGraph(navController: NavController): NavGraph =
        navController.navInflater.inflate(R.xml.ypay_split_info_graph)
}
