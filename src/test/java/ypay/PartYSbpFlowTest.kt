/*
 * Runs a fast-payment launch through SbpSplitFlows.fastPayment against a PayApiStandInServer. It
 * checks the result and the bank app the helper saw opened.
 */
package ypay

import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import party.PayApiStandInServer
import java.math.BigDecimal

/** The fast-payment flow from the launch against the stand-in pay API: the bank app the user picks is opened and the order ends paid. */
@RunWith(RobolectricTestRunner::class)
class PartYSbpFlowTest {

    /**
     * One server per test instance; JUnit makes a new instance for each test.
     */
    private val server = PayApiStandInServer()

    /**
     * Closes the server after each test, whatever the outcome.
     */
    @After
    fun close() = server.close()

    @Test
    fun fastPaymentOpensTheChosenBankAppAndEndsPaid() {
        // The order offers CARD and SBP: two Gems at 150.00 in RUB for merchant m-sbp, the id the
        // config below uses.
        server.addOrder("https://pay.test/sbp/1", "m-sbp", "RUB", listOf(PayApiStandInServer.Item("gems", "Gems", 2, BigDecimal("150.00"))), methods = listOf("CARD", "SBP"))
        val config = YPayConfig(MerchantData(MerchantId("m-sbp"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)

        // Second Bank is the bank the flow picks from the list.
        val outcome = SbpSplitFlows.fastPayment(server, config, "https://pay.test/sbp/1", "Second Bank")

        // The outcome's text is the failure message, so a failed run shows what the flow ended
        // with.
        assertTrue(outcome.toString(), outcome.result is YPayResult.Success)
        // bankApp is null if no bank app was opened, and that fails this check as well.
        assertEquals("bank.second.app", outcome.bankApp?.`package`)
    }
}
