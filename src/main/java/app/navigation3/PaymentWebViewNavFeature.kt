/*
 * Gives the payment web-view feature its URI start route and builds its navigation graph by
 * inflating ypay_payment_web_view_graph through the given controller's inflater.
 */
package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.presentation.navigation.api.PaymentWebViewFeature

class PaymentWebViewNavFeature : PaymentWebViewFeature {

    override val startRoute = "yandex-pay://pay/PaymentWebView"

    override fun createNavGraph(navController: NavController): NavGraph {
        return navController.navInflater.inflate(R.navigation.ypay_payment_web_view_graph)
    }
}
