/*
 * Drives FullscreenNavigator's two closing commands against bare Robolectric activities and reads
 * back, through each activity's shadow, the result code and intent it leaves. Each command gets
 * its own activity and navigator, so the finished case and the backed-out case share no state.
 */
package ypay

import android.app.Activity
import androidx.navigation.NavController
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenCommand
import environment.Environment
import navigator.FullscreenNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payment.cache.CachedPaymentStore
import payment.navigation.fullscreen.FullscreenNavigatorSettings

/**
 * The payment UI ends by handing a YPayResult to the caller of its activity: a finished flow
 * with result code 1 and the result under "result_key", backing out of the last screen as
 * RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenNavigatorTest {

    /**
     * The resolver hands back the one given activity, so the commands act on exactly that
     * activity; a new NavController and cache are built for each call.
     */
    private fun navigatorFor(activity: Activity) = FullscreenNavigator(
        paymentUrl = "https://pay.test/order/1",
        navigatorSettings = FullscreenNavigatorSettings(
            activityResolver = { activity },
            navController = NavController(activity),
        ),
        cache = CachedPaymentStore(activity, Environment.SANDBOX),
    )

    @Test
    fun finishHandsTheResultToTheCallerAndBackOutCancels() {
        val finished = Robolectric.buildActivity(Activity::class.java).setup().get()
        val success = YPayResult.Success(OrderId("order-1"), null)
        navigatorFor(finished).navigate(listOf(FullscreenCommand.Finish(success)))
        assertTrue(finished.isFinishing)
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(finished).resultCode)
        assertEquals(
            success,
            shadowOf(finished).resultIntent.getParcelableExtra<YPayResult>("result_key"),
        )

        // A fresh activity, because the first one is already finishing.
        val backedOut = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Dismiss carries no YPayResult, so only finishing and the code are checked.
        navigatorFor(backedOut).navigate(listOf(FullscreenCommand.Dismiss))
        assertTrue(backedOut.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backedOut).resultCode)
    }
}
