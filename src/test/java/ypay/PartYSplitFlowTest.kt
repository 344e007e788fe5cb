package ypay

import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import party.PayApiStandInServer
import java.math.BigDecimal

/**
 * The split flow from the launch against the stand-in pay API (a class of its own: the user signed
 * in before it launches): the user's split of the order, started under the chosen plan, ends paid.
 */
@RunWith(RobolectricTestRunner::class)
class PartYSplitFlowTest {

    @Test
    fun splitStartedUnderTheChosenPlanEndsPaid() {
        val server = PayApiStandInServer()
        server.addOrder("https://pay.test/split/1", "m-sbp", "RUB", listOf(PayApiStandInServer.Item("gems", "Gems", 2, BigDecimal("150.00"))), methods = listOf("CARD", "SPLIT"))
        val config = YPayConfig(MerchantData(MerchantId("m-sbp"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)
        val user = PayApiStandInServer.User("2002", "Bea", "bea@mail.example", true)

        val outcome = SbpSplitFlows.split(server, config, "https://pay.test/split/1", "tok-s", user, "card-1", "split_4_months")

        assertTrue(outcome.toString(), outcome.result is YPayResult.Success)
        // The transaction is started with the user's card under the chosen plan.
        val started = server.transactions().single().body
        assertEquals("split_4_months", started.optString("split_constructor"))
        assertEquals("card-1", started.optString("card_id"))
        server.close()
    }
}
