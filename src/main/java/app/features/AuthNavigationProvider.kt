package app.features

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import app.R
import com.yandex.pay.inapps.core.di.feature.FeatureNavigationProvider

/**
 * The login feature's graph: AuthFragment under the route AuthFeatureImpl opens.
 */
internal class AuthNavigationProvider : FeatureNavigationProvider {

    override fun createNavGraph(navController: NavController): NavGraph =
        navController.navInflater.inflate(R.xml.ypay_auth_graph)
}
