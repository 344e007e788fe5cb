package ypay

import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import party.PayApiStandInServer
import java.math.BigDecimal

/**
 * The split flow from the launch against the stand-in pay API: the signed-in user's split of the
 * order ends paid.
 */
@RunWith(RobolectricTestRunner::class)
class PartYSbpSplitFlowTest {

    private val server = PayApiStandInServer()
    private val config = YPayConfig(MerchantData(MerchantId("m-sbp"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)
    private val user = PayApiStandInServer.User("2002", "Bea", "bea@mail.example", true)
    private val items = listOf(PayApiStandInServer.Item("gems", "Gems", 2, BigDecimal("150.00")))

    @After
    fun close() = server.close()

    @Test
    fun splitEndsPaid() {
        server.addOrder("https://pay.test/split/1", "m-sbp", "RUB", items, methods = listOf("CARD", "SPLIT"))

        val outcome = SbpSplitFlows.split(server, config, "https://pay.test/split/1", "tok-s", user, "card-1", "split_4_months")

        assertTrue(outcome.toString(), outcome.result is YPayResult.Success)
    }
}
