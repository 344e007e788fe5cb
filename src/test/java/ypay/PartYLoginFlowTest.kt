/*
 * Runs two full launches of the payment UI through LoginFlows against a PayApiStandInServer
 * holding one order, and compares the text summaries the helpers return. The first signs a user in
 * from the payment sheet and checks the screen trail, the avatar and the Cancelled result after
 * Back. The second opens the UI with locale and theme overlays twice. On the second run the static
 * Flags.FEATURE_FLAGS field is swapped for a FakeFeatureFlagsImpl with the sandbox-activity
 * context flag off, and the platform value is put back afterwards.
 */
package ypay

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl
import com.android.sdksandbox.flags.Flags
import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import party.PayApiStandInServer
import java.math.BigDecimal

/** The login and overlay flows, each from the launch. */
@RunWith(RobolectricTestRunner::class)
class PartYLoginFlowTest {

    /**
     * Sandbox config for merchant m-9, the same merchant id that server() files its order under.
     */
    private val config = YPayConfig(MerchantData(MerchantId("m-9"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)

    /**
     * Each call makes a new server with one order at the given url: two Gems at 10.00 in RUB for
     * merchant m-9.
     */
    private fun server(url: String) = PayApiStandInServer().also {
        it.addOrder(url, "m-9", "RUB", listOf(PayApiStandInServer.Item("p-1", "Gems", 2, BigDecimal("10.00"))))
    }

    @Test
    fun signingInOnTheSheetComesBackToTheSheetWithTheUser() {
        val url = "https://pay.test/o/login"
        val (shown, result) = LoginFlows.signInOnTheSheet(
            server(url), config, url, "tok-9", PayApiStandInServer.User("9", "Ann", "ann@mail.example", true),
        )
        // The sheet comes back after AuthFragment with the user's avatar, and two Back presses
        // then close it.
        assertEquals("shows SplashFragment > InappsPaymentFragment > AuthFragment > InappsPaymentFragment; avatar shown: true; closed after 2 Back", shown)
        // Closing by Back, with nothing paid, ends the launch as Cancelled.
        assertSame(YPayResult.Cancelled, result)
    }

    @Test
    fun localeAndThemeOverlaysReachTheScreens() {
        val url = "https://pay.test/o/overlay"
        assertEquals("locale ru, night mode: true", LoginFlows.openWithOverlays(server(url), config, url, "RU", "DARK"))

        // Android before 15 assigns an activity's intent only after attachBaseContext (on 15 a
        // platform flag decides it), so the overlay is read in onCreate.
        val flags = FakeFeatureFlagsImpl().apply { setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false) }
        // FEATURE_FLAGS is static, so once it is made accessible it is read and written with a
        // null receiver.
        val field = Flags::class.java.getDeclaredField("FEATURE_FLAGS").apply { isAccessible = true }
        // Kept so that the finally block can put the platform flags back.
        val platform = field.get(null)
        // From here on, every read of Flags in the process goes to the FakeFeatureFlagsImpl.
        field.set(null, flags)
        try {
            val later = "https://pay.test/o/overlay-2"
            // Uses a new server and url; the locale follows the EN overlay, and night mode follows
            // DARK as before.
            assertEquals("locale en, night mode: true", LoginFlows.openWithOverlays(server(later), config, later, "EN", "DARK"))
        } finally {
            // Restoring in finally means a failing assertion still leaves the platform flags in
            // place for the tests that run after.
            field.set(null, platform)
        }
    }
}
