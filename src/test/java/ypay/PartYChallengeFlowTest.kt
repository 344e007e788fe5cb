/*
 * Runs the payment through its challenges with ChallengeFlows: a new card, a 3-DS page, a billing
 * e-mail and a TFA code. Each test checks the host's result, the flow's notes and what the server
 * recorded. The last test calls ValidationFacade's card rules directly. Every test registers a
 * one-item 99.00 RUB order under a URL built from a name, and a flow stopped before paying leaves
 * outcome.result null.
 */
package ypay

import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import com.yandex.pay.inapps.base.presentation.views.cardbinding.contract.ExpiryDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import party.PayApiStandInServer
import validation.ValidationFacade
import java.math.BigDecimal
import java.util.Calendar

/**
 * The payment flows through the transaction's challenges, from the launch to the host's result
 * (ChallengeFlows), and the rules they rest on: the card form's checks and the TFA code's cooldown.
 */
@RunWith(RobolectricTestRunner::class)
class PartYChallengeFlowTest {

    /**
     * Each test instance gets its own server, so recorded transactions never carry over between
     * tests.
     */
    private val server = PayApiStandInServer()
    private val config = YPayConfig(MerchantData(MerchantId("m-c"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)
    /**
     * This number passes the check-digit rule (see cardFormChecksNumberLuhnExpiryAndCvv), so only
     * the challenge under test can stop the payment.
     */
    private val card = ChallengeFlows.Card("4111 1111 1111 1111", "1230", "123")

    private fun order(name: String): Pair<String, String> {
        val url = "https://pay.example/l/$name"
        // Returns the URL together with the order id that addOrder gives back.
        return url to server.addOrder(url, "m-c", "RUB", listOf(PayApiStandInServer.Item("coins", "Coins", 1, BigDecimal("99.00"))))
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun newCardIsTokenizedSuppliedAndPaid() {
        val (url, orderId) = order("new-card")
        val outcome = ChallengeFlows.newCard(server, config, url, card)

        assertEquals(orderId, (outcome.result as YPayResult.Success).orderId.value)
        val payment = server.cardPayment(server.transactions().single().transactionId)!!
        // The server keeps the number without the spaces typed into the form, and the card is not
        // bound.
        assertEquals("4111111111111111", payment.pan)
        assertEquals(false, payment.bindCard)
    }

    @Test
    fun anAmexCardWithAThreeDigitCvvIsStoppedAtTheForm() {
        val (url, _) = order("amex")
        // The same 15-digit number takes a four-digit CVV in the rule test below, so "123" fails
        // the form's CVV check and no payment is sent.
        val outcome = ChallengeFlows.newCard(server, config, url, ChallengeFlows.Card("3714 496353 98431", "1230", "123"))

        assertEquals(null, outcome.result)
        assertTrue(outcome.toString(), "card form: Wrong cvv try again" in outcome.notes)
        // This holds whenever no transaction carries a card number, which includes there being no
        // transactions at all.
        assertTrue(server.transactions().none { server.cardPayment(it.transactionId)?.pan != null })
    }

    @Test
    fun threeDsPageIsOpenedCompletedAndPaid() {
        val (url, orderId) = order("3ds")
        val outcome = ChallengeFlows.threeDs(server, config, url, card)

        assertEquals(orderId, (outcome.result as YPayResult.Success).orderId.value)
        assertTrue(server.cardPayment(server.transactions().single().transactionId)!!.threeDsPassed)
    }

    @Test
    fun billingEmailIsCheckedThenSentWithTheTransaction() {
        val (url, orderId) = order("email")
        // The addresses are typed in order: the first is refused, and only the second reaches the
        // transaction's billing contact.
        val outcome = ChallengeFlows.billingEmail(server, config, url, card, listOf("not-an-email", "ann@mail.example"))

        assertEquals(orderId, (outcome.result as YPayResult.Success).orderId.value)
        assertTrue(outcome.toString(), "e-mail 'not-an-email' refused" in outcome.notes)
        assertEquals("ann@mail.example", server.transactions().single().body.getJSONObject("billing_contact").getString("email"))
    }

    @Test
    fun tfaRetryIsOfferedOnlyAfterTheCooldown() {
        val (url, _) = order("tfa-retry")
        // With no codes entered, the notes record the retry button before and after the cooldown.
        // first() fails the test if either note is missing.
        val outcome = ChallengeFlows.tfaCode(server, config, url, card, expected = "654321", codes = emptyList(), retry = true)

        val retry = outcome.notes.first { it.startsWith("retry:") }
        assertTrue(retry, retry.endsWith("clickable false"))
        assertTrue(outcome.toString(), outcome.notes.first { it.startsWith("after the cooldown") }.endsWith("clickable true"))
    }

    @Test
    fun cardFormChecksNumberLuhnExpiryAndCvv() {
        val rules = ValidationFacade()
        assertTrue(rules.isNumberFormatValid("4111 1111 1111 1111"))
        assertTrue(rules.isNumberLuhnValid("4111 1111 1111 1111"))
        assertFalse(rules.isNumberLuhnValid("4111 1111 1111 1112"))
        // Eleven digits are too few for the number format, whatever the check digit.
        assertFalse(rules.isNumberFormatValid("4111 1111 111"))

        val now = Calendar.getInstance()
        // The month is made 1-based because Calendar.MONTH counts from 0, and the year is cut to
        // two digits. In March 2031 this gives month 3, year 31.
        val year = now.get(Calendar.YEAR) % 100
        val month = now.get(Calendar.MONTH) + 1
        assertTrue(rules.isExpiryValid(ExpiryDate.Valid(month, year)))
        // This is the month before now, wrapping January to December of the year before (1/31
        // gives 12/30). An expiry in the past is refused.
        assertFalse(rules.isExpiryValid(ExpiryDate.Valid(if (month == 1) 12 else month - 1, if (month == 1) year - 1 else year)))
        // Month 13 is refused even in a later year.
        assertFalse(rules.isExpiryValid(ExpiryDate.Valid(13, year + 1)))

        // A 16-digit number takes three CVV digits and refuses four, the 15-digit one takes four,
        // and any letter is refused.
        assertTrue(rules.isCvvValid("123", "4111111111111111"))
        assertFalse(rules.isCvvValid("1234", "4111111111111111"))
        assertTrue(rules.isCvvValid("1234", "371449635398431"))
        assertFalse(rules.isCvvValid("12a", "4111111111111111"))
    }
}
