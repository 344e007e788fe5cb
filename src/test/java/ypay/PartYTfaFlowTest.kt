/*
 * Runs a card payment that the server challenges with a TFA code, through ChallengeFlows.tfaCode
 * for a signed-in user. A wrong code is entered first and the right one second. The test checks
 * that the order ends paid and that the server saw both codes in that order.
 */
package ypay

import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import party.PayApiStandInServer
import java.math.BigDecimal

/** The TFA code flow for a signed-in user, from the launch (a class of its own: the user signed in before it launches). */
@RunWith(RobolectricTestRunner::class)
class PartYTfaFlowTest {

    @Test
    fun tfaCodeIsCheckedByTheServerAndTheRightOnePays() {
        val server = PayApiStandInServer()
        val url = "https://pay.test/challenge/tfa"
        // addOrder returns the order id, which is compared with the success result below.
        val orderId = server.addOrder(url, "m-c", "RUB", listOf(PayApiStandInServer.Item("p-1", "Gems", 1, BigDecimal("5.00"))))
        // Registers tfa-token as this user's token; the flow is given the same token.
        server.addUser("tfa-token", PayApiStandInServer.User("3001", "Ann", "ann@mail.example", true))
        val config = YPayConfig(MerchantData(MerchantId("m-c"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)
        // Card number, expiry and security code as the flow enters them.
        val card = ChallengeFlows.Card("4111 1111 1111 1111", "1230", "123")
        // The server expects 123456; the flow enters 000000 first, which does not match, then
        // 123456.
        val outcome = ChallengeFlows.tfaCode(server, config, url, card, expected = "123456", codes = listOf("000000", "123456"), token = "tfa-token")

        // The cast fails the test if the result is not Success.
        assertEquals(orderId, (outcome.result as YPayResult.Success).orderId.value)
        // There is exactly one transaction, and its card payment records both tries in the order
        // they were entered.
        assertEquals(listOf("000000", "123456"), server.cardPayment(server.transactions().single().transactionId)!!.codesTried)
        server.close()
    }
}
