/*
 * Supplies this feature's URI start route and builds its navigation graph by inflating the
 * ypay_pay_authorized_graph resource through the controller's inflater.
 */
package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.presentation.navigation.api.AuthorizationFeature

class AuthorizationNavFeature: AuthorizationFeature {

    override val startRoute = "yandex-pay://pay/authorized"

    override fun createNavGraph(navController: NavController): NavGraph {
        return navController.navInflater.inflate(R.navigation.ypay_pay_authorized_graph)
    }
}
