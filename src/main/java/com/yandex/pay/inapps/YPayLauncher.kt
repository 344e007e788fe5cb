package com.yandex.pay.inapps

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher

/**
 * Class to launch Yandex Pay flow.
 * Create this helper with android Activity result API
 * 1) Define This class in your [android.app.Activity], register a structure to collect the result:
 * 2) Create parameters by your [PaymentSession].
 * 3) Call [launch] on your YPayLauncher instance.
 * 4) For process result pass [YPayLauncherCallback]
 *
 * Usage example:
 * ```
 * class MyFragment : Fragment() {
 *
 * val yPayLauncher = YPayLauncher(
 *          activityResultCaller = this,
 *          paymentProcessCallback = { result  ->
 *             // todo save your result to ViewModel
 *         }
 *     )
 *
 * val paymentSession = YPay.getYandexPaymentSession(context, yPayConfig)
 *
 * fun onPayClicked() {
 *         yPayLauncher.launch(YPayContractParams(paymentSession, paymentData))
 *     }
 * }
 * ```
 * @property internalContractLauncher publishes a request to launch an activity and receives the result.
 * @property paymentProcessCallback A callback that processing payment results.
 */
internal class YPayLauncher internal constructor(
    activityResultCaller : ActivityResultCaller,
    private val paymentProcessCallback: YPayLauncherCallback
) : YPayActionLauncher {

    /**
     * Registration runs during construction because the Activity Result API requires it before the
     * caller is started. Create this launcher as a field, not lazily on a click.
     */
    private val internalContractLauncher: ActivityResultLauncher<YPayContractParams> =
        activityResultCaller.registerForActivityResult(BoltLauncherContract()) {
            paymentProcessCallback.onResult(it)
        }

    override fun launch(parameters: YPayContractParams) {
        internalContractLauncher.launch(parameters)
    }

    /**
     * Results delivered outside the activity contract reach the same callback as those from the
     * contract.
     */
    override fun onResult(yPayResult: YPayResult) {
        paymentProcessCallback.onResult(yPayResult)
    }
}
