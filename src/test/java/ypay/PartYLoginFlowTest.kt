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

/** The login and overlay flows, each from the launch. */
@RunWith(RobolectricTestRunner::class)
class PartYLoginFlowTest {

    private val config = YPayConfig(MerchantData(MerchantId("m-9"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)

    private fun server(url: String) = PayApiStandInServer().also {
        it.addOrder(url, "m-9", "RUB", listOf(PayApiStandInServer.Item("p-1", "Gems", 2, BigDecimal("10.00"))))
    }

    @Test
    fun signingInOnTheSheetComesBackToTheSheetWithTheUser() {
        val url = "https://pay.test/o/login"
        val (shown, result) = LoginFlows.signInOnTheSheet(
            server(url), config, url, "tok-9", PayApiStandInServer.User("9", "Ann", "ann@mail.example", true),
        )
        assertEquals("shows SplashFragment > InappsPaymentFragment > AuthFragment > InappsPaymentFragment; avatar shown: true; closed after 2 Back", shown)
        assertSame(YPayResult.Cancelled, result)
    }

    @Test
    fun localeAndThemeOverlaysReachTheScreens() {
        val url = "https://pay.test/o/overlay"
        assertEquals("locale en, night mode: true", LoginFlows.openWithOverlays(server(url), config, url, "EN", "DARK"))
    }
}
