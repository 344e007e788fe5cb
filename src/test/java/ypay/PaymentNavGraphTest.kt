/*
 * Builds the activity's navigation graph on a bare NavController and checks that its deep links
 * resolve. ScreenNavigator takes the place of the fragment navigator, so destinations inflate and
 * navigate without creating fragments. The root graph gets the payment graph and both feature
 * graphs added and starts at the payment graph. The test then checks the start screen and follows
 * each route as a deep link, expecting the matching destination id.
 */
package ypay

import android.os.Bundle
import androidx.core.net.toUri
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import org.robolectric.RuntimeEnvironment
import app.navigation3.AuthorizationNavFeature
import app.navigation3.PaymentWebViewNavFeature
import com.yandex.pay.inapps.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * YPayActivity's graph as it builds it: the root graph with the feature graphs added, started at
 * the payment graph. Every route the features navigate to must reach its screen.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentNavGraphTest {

    /**
     * Registered under the name the graph XML uses for fragment destinations, so it replaces the
     * real fragment navigator and inflation needs no FragmentManager. Returning the destination
     * from navigate makes NavController record it as current.
     */
    @Navigator.Name("fragment")
    private class ScreenNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
        override fun navigate(
            destination: NavDestination,
            args: Bundle?,
            navOptions: NavOptions?,
            navigatorExtras: Navigator.Extras?,
        ): NavDestination = destination
    }

    @Test
    fun everyRouteReachesItsScreen() {
        val navController = NavController(RuntimeEnvironment.getApplication())
        navController.navigatorProvider.addNavigator(ScreenNavigator())
        // Child graphs are added and the start destination is set before assigning graph, because
        // assigning it navigates to the start right away.
        val graph = navController.navInflater.inflate(R.navigation.ypay_pay_graph)
        graph.addDestination(navController.navInflater.inflate(R.navigation.ypay_payment_graph))
        graph.addDestination(AuthorizationNavFeature().createNavGraph(navController))
        graph.addDestination(PaymentWebViewNavFeature().createNavGraph(navController))
        graph.setStartDestination(R.id.payment_graph)
        navController.graph = graph

        // payment_graph is a nested graph whose own start is the splash screen, so the current
        // destination resolves to splash.
        assertEquals(R.id.ypay_splash_fragment, navController.currentDestination?.id)
        val routes = mapOf(
            "yandex-pay://inapps_payment" to R.id.ypay_inapps_paymentfragment,
            "yandex-pay://inapps_payment/startup/splash" to R.id.ypay_splash_fragment,
            "yandex-pay://inapps_payment/startup/splash_server_error" to R.id.ypay_splash_server_error_fragment,
            "yandex-pay://inapps_payment/processing/loading" to R.id.ypay_paymentloadingfragment,
            "yandex-pay://inapps_payment/processing/bankselection" to R.id.ypay_paymentbankselectionfragment,
            "yandex-pay://inapps_payment/processing/sollavia" to R.id.ypay_paymentconfirm3dsfragment,
            "yandex-pay://inapps_payment/processing/tfacodechallenge" to R.id.ypay_tfacodechallengefragment,
            "yandex-pay://inapps_payment/addnewcardchallenge" to R.id.ypay_newcardchallengefragment,
            "yandex-pay://inapps_payment/contacts/billing_contact" to R.id.ypay_addbillingcontactfragment,
            "yandex-pay://inapps_payment/result/success" to R.id.ypay_paymentresultfragment,
            "yandex-pay://inapps_payment/result/fail" to R.id.ypay_paymentresultfailfragment,
            AuthorizationNavFeature().startRoute to R.id.ypay_loginonboardingfragment,
            PaymentWebViewNavFeature().startRoute to R.id.ypay_paymentwebviewfragment,
        )
        // Routes are followed in order without popping, each matched against the whole graph; the
        // route is the assertion message, so a failure names it.
        routes.forEach { (route, screen) ->
            navController.navigate(NavDeepLinkRequest.Builder.fromUri(route.toUri()).build())
            assertEquals(route, screen, navController.currentDestination?.id)
        }
    }
}
