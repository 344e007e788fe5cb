/*
 * Runs the login onboarding through LoginFlows.onboarding for an order that offers no payment
 * methods. It checks the screen trail the helper reports and the Cancelled result after one Back
 * press.
 */
package ypay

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

/**
 * The login onboarding flow from the launch (a class of its own: the user it signs in stays signed
 * in for the process's later launches).
 */
@RunWith(RobolectricTestRunner::class)
class PartYOnboardingFlowTest {

    private val config = YPayConfig(MerchantData(MerchantId("m-9"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)

    @Test
    fun anOrderWithNoPaymentMethodsLeadsThroughTheLoginOnboardingToTheSheetWithTheUser() {
        val url = "https://pay.test/o/onboarding"
        // methods = emptyList() gives the order no payment methods; the expected trail below goes
        // through LoginOnBoardingFragment for it.
        val server = PayApiStandInServer().also { it.addOrder(url, "m-9", "RUB", listOf(PayApiStandInServer.Item("p-1", "Gems", 2, BigDecimal("10.00"))), methods = emptyList()) }
        val (shown, result) = LoginFlows.onboarding(server, config, url, "tok-8", PayApiStandInServer.User("8", "Bo", "bo@mail.example", true))
        // After splash and auth, the trail passes LoginOnBoardingFragment twice around
        // AuthFragment before reaching the sheet with the avatar; one Back then closes it.
        assertEquals("shows SplashFragment > AuthFragment > SplashFragment > LoginOnBoardingFragment > AuthFragment > LoginOnBoardingFragment > InappsPaymentFragment; avatar shown: true; closed after 1 Back", shown)
        // Leaving by Back with nothing paid ends the launch as Cancelled.
        assertSame(YPayResult.Cancelled, result)
        // The server is made inside the test, so the test closes it itself.
        server.close()
    }
}
