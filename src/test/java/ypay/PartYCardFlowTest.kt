/*
 * Drives card payment flows and checks what they produce. Each test registers an order on its
 * PayApiStandInServer under a payment URL, then hands that server, the sandbox config and the URL
 * to a CardFlows helper. It compares either the chain of screen names the helper reports or the
 * YPayResult it returns. The order helper fixes the merchant, currency, cart and metadata, so the
 * expected totals, order ids and "cart-9" metadata all trace back to it.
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
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import party.PayApiStandInServer
import java.math.BigDecimal

/** Part Y's card flows from the launch (see [CardFlows]), against the stand-in pay API. */
@RunWith(RobolectricTestRunner::class)
class PartYCardFlowTest {
    private val server = PayApiStandInServer()
    /**
     * The merchant id here has to match the one order() registers with the server.
     */
    private val config = YPayConfig(MerchantData(MerchantId("m-card"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)

    /**
     * Returns the id that addOrder gives the order, which the tests compare with the result's
     * order id. One item of 2 at 50.00 makes the total 100, seen as "Pay RUB100" on the sheet's
     * button.
     */
    private fun order(url: String) =
        server.addOrder(url, "m-card", "RUB", listOf(PayApiStandInServer.Item("gems", "Gems", 2, BigDecimal("50.00"))), metadata = "cart-9")

    /**
     * Closing after every test releases the server that each new test instance creates.
     */
    @After
    fun stop() = server.close()

    @Test
    fun signedInSplashPreloadsToTheSheetShowsSuccessForAPaidOrderAndRetriesAfterAServerError() {
        // An unpaid order that the server knows goes from the splash to the payment sheet.
        order("https://pay.test/card/1")
        assertEquals("SplashFragment > InappsPaymentFragment", CardFlows.splash(server, config, "https://pay.test/card/1"))

        order("https://pay.test/card/2")
        // Marking the stored order as paid sends the splash straight to the success screen instead
        // of the sheet.
        server.order("https://pay.test/card/2")!!.paid = true
        assertEquals("SplashFragment > PaymentResultSuccessFragment", CardFlows.splash(server, config, "https://pay.test/card/2"))

        // Unknown to the server until the error screen shows; its retry loads the splash again.
        assertEquals(
            "SplashFragment > SplashServerErrorFragment > SplashFragment > InappsPaymentFragment",
            CardFlows.splash(server, config, "https://pay.test/card/3") { order("https://pay.test/card/3") },
        )
    }

    @Test
    fun anOrderPaidBeforeTheLaunchAnswersSuccessWithItsOrderIdAndMetadata() {
        val orderId = order("https://pay.test/card/8")
        val result = CardFlows.paidAtLaunch(server, config, "https://pay.test/card/8") as YPayResult.Success
        assertEquals(orderId, result.orderId.value)
        assertEquals("cart-9", result.metadata?.value)
    }

    @Test
    fun payingWithTheSavedCardEndsInSuccessOnceTheOrderIsPaid() {
        val orderId = order("https://pay.test/card/4")
        // The single recorded transaction names "card-77" as its card. single() fails the test if
        // the payment made zero or several transactions.
        val result = CardFlows.payWithSavedCard(server, config, "https://pay.test/card/4", "cart-9", paid = true) as YPayResult.Success
        assertEquals(orderId, result.orderId.value)
        assertEquals("cart-9", result.metadata?.value)
        assertEquals("card-77", server.transactions().single().body.optString("card_id"))
    }

    @Test
    fun unpaidPaymentKeepsPollingUntilClosedAndTheHostGetsCancelled() {
        order("https://pay.test/card/5")
        // With paid = false and no metadata, the flow ends only when closed, and the host gets the
        // Cancelled object itself.
        assertSame(YPayResult.Cancelled, CardFlows.payWithSavedCard(server, config, "https://pay.test/card/5", null, paid = false))
    }

    @Test
    fun anOrderGoneFromTheServerWhenPayingShowsTheFailScreenAndTheHostGetsFailure() {
        order("https://pay.test/card/7")
        // The order is registered anew (a new id), so the sheet's order is unknown when the payment starts.
        val result = CardFlows.payWithSavedCard(server, config, "https://pay.test/card/7", null, paid = false) { order("https://pay.test/card/7") }
        assertEquals("transaction error", (result as YPayResult.Failure).errorMsg)
    }

    @Test
    fun theSheetShowsTheTotalOnItsPayButtonAndOpensTheCartAndItsLegalLink() {
        order("https://pay.test/card/6")
        // One string joins three pieces with ", ": the button label, the cart screen's name, and
        // the link screen with its URL.
        assertEquals("pay button Pay RUB100, CartFragment, ExternalLinkFragment https://legal.example/inapp_b2c/", CardFlows.sheetPieces(server, config, "https://pay.test/card/6"))
    }
}
