package app.navigation3

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavType
import app.navigation.NavigationArg
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.presentation.features.paymentflow.newcard.models.NewCardChallengeArgs
import com.yandex.pay.inapps.presentation.features.paymentflow.result.fail.PaymentResultFailData
import com.yandex.pay.inapps.presentation.features.paymentflow.result.success.PaymentResultSuccessData
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import navigation.route.ScreenRoute

internal class PaymentNavFeature: PaymentFeature {

    /**
     * Shared prefix for startRoute and every path built below, so changing it moves all of them
     * together.
     */
    private val baseUrl = "yandex-pay://inapps_payment"

    override val startRoute = baseUrl

    override fun paymentConfirmation(): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/startup/splash",
        )
    }

    override fun paymentStart(): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/processing/tfacodechallenge",
        )
    }

    /**
     * The QR link travels as a plain string argument under the key qr_url.
     */
    override fun qrPayment(qrUrl: String): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/processing/bankselection",
            args = mapOf(
                "qr_url" to NavigationArg(NavType.StringType, qrUrl),
            )
        )
    }

    override fun paymentMethods(): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/contacts/billing_contact",
        )
    }

    override fun paymentSettings(): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/processing/loading",
        )
    }

    override fun paymentHistory(): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/processing/sollavia",
        )
    }

    /**
     * NavType.ParcelableType only accepts a class that implements Parcelable or Serializable and
     * throws on construction otherwise, so NewCardChallengeArgs must keep one of those.
     */
    override fun newCardChallenge(args: NewCardChallengeArgs): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/addnewcardchallenge",
            args = mapOf(
                "transaction_args_key" to NavigationArg(
                    navType = NavType.ParcelableType(NewCardChallengeArgs::class.java),
                    value = args
                )
            )
        )
    }

    override fun paymentResultSuccess(arg: PaymentResultSuccessData): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/result/success",
            args = mapOf(
                "payment_result" to NavigationArg(
                    navType = NavType.ParcelableType(PaymentResultSuccessData::class.java),
                    value = arg
                )
            )
        )
    }

    /**
     * Success and failure results use different keys, payment_result and payment_result_fail, so
     * each result screen reads only its own key.
     */
    override fun paymentResultFail(arg: PaymentResultFailData): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/result/fail",
            args = mapOf(
                "payment_result_fail" to NavigationArg(
                    navType = NavType.ParcelableType(PaymentResultFailData::class.java),
                    value = arg
                )
            )
        )
    }

    override fun paymentLimits(): ScreenRoute {
        return createFeatureRoute()
    }

    override fun cardDetails(): ScreenRoute {
        return createFeatureRoute(
            route = "$baseUrl/startup/splash_server_error",
        )
    }

    /**
     * Inflates ypay_payment_graph; the route paths above have to match destinations declared in
     * that graph.
     */
    override fun createNavGraph(navController: NavController): NavGraph {
        return navController.navInflater.inflate(R.navigation.ypay_payment_graph)
    }
}
