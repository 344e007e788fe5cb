package navigator

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.yandex.pay.inapps.YPayResult
import payment.cache.CachedPaymentStore
import payment.navigation.fullscreen.AbstractFullscreenNavigator
import payment.navigation.fullscreen.FullscreenNavigatorSettings

/**
 * The activity's navigator: ends the flow by handing its result to the caller of the activity.
 * A success for this payment URL is delivered, so it no longer counts as unhandled.
 */
internal class FullscreenNavigator(
    private val paymentUrl: String,
    private val navigatorSettings: FullscreenNavigatorSettings,
    private val cache: CachedPaymentStore,
) : AbstractFullscreenNavigator(navigatorSettings) {

    // Backing out of the first screen cancels the payment.
    override fun obtainResult(): Parcelable = YPayResult.Cancelled

    override fun deliverResult(result: Parcelable) {
        val activity = navigatorSettings.activityResolver()
        if (result is YPayResult.Cancelled) {
            activity.setResult(Activity.RESULT_CANCELED)
        } else {
            if (result is YPayResult.Success) {
                cache.removePayment(paymentUrl)
            }
            activity.setResult(PAY_RESULT_CODE, Intent().putExtra(RESULT_KEY, result))
        }
        activity.finish()
    }

    private companion object {
        const val RESULT_KEY = "result_key"
        const val PAY_RESULT_CODE = 1
    }
}
