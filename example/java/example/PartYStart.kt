package example

import androidx.activity.ComponentActivity
import android.os.Looper
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.YPay
import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayCompat
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayContractParams
import com.yandex.pay.inapps.YPayLauncher
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import org.robolectric.Shadows.shadowOf
import party.PayApiStandInServer
import java.math.BigDecimal
import ypay.CardFlows
import ypay.ChallengeFlows
import ypay.DeviceNetwork
import ypay.LoginFlows
import ypay.SbpSplitFlows
import ypay.TestKeyStore
import ypay.openPaymentActivity

/**
 * Part Y's start as a host app does it: open a payment session for the example merchant, launch
 * the payment screen for a payment URL the stand-in pay API knows (the activity the launcher starts
 * is opened from its Intent under Robolectric; the screens it shows are listed, and it is answered
 * with Back until it closes;
 * the outcome goes to [later]), fetch the unhandled successes, remove the
 * session. Returns one line per job. Must run from the host activity's onCreate (the launcher
 * registers for activity results).
 */
object PartYStart {
    const val MERCHANT_ID = "example-merchant-1"
    const val PAYMENT_URL = "https://pay.example/l/example-order-1"

    /** The stand-in pay API with the example's order on it. */
    val server: PayApiStandInServer by lazy {
        PayApiStandInServer().also {
            it.addOrder(PAYMENT_URL, MERCHANT_ID, "RUB", listOf(PayApiStandInServer.Item("coins_100", "100 coins", 1, BigDecimal("99.00"))))
        }
    }

    val config = YPayConfig(MerchantData(MerchantId(MERCHANT_ID), MerchantName("Example shop"), null), YPayApiEnvironment.SANDBOX)

    fun run(activity: ComponentActivity, later: (String) -> Unit): List<String> {
        // The device: a key store, which the unhandled-payments store encrypts with (Robolectric has
        // none), and a network that is online.
        TestKeyStore.install()
        DeviceNetwork.online(activity)
        server.pointCodeHere()
        val out = mutableListOf<String>()
        fun line(job: String, block: () -> Any?) {
            out += "Y $job: " + runCatching(block).fold({ it.toString() }, { "error ${it.javaClass.simpleName}: ${it.message}" })
        }
        // The payment screen's answer arrives once the host activity has started.
        val launcher = YPayLauncher(activity) { later("Y launch result: ${it::class.simpleName}") }
        val key = PaymentSessionKey("example-session")

        val session = YPay.getYandexPaymentSession(activity, config, key)
        line("open session") {
            val again = YPay.getYandexPaymentSession(activity, config, key)
            "merchant ${session.sessionConfig.merchantId.value}, ${session.sessionConfig.environment}, same session for the key: ${again === session}"
        }
        line("launch") {
            launcher.launch(YPayContractParams(session, PaymentData.PaymentUrlFlowData(PAYMENT_URL, Metadata("example-cart"))))
            val started = shadowOf(activity).nextStartedActivityForResult
            val intent = started.intent
            val data = intent.getParcelableExtra<PaymentData>("payment_data_extra_key") as PaymentData.PaymentUrlFlowData
            // The payment activity opened from that Intent as the system would; its answer to Back
            // goes back to the host.
            val shown = mutableListOf<String>()
            val payment = openPaymentActivity(intent, shown)
            var backs = 0
            while (!payment.isFinishing && backs < 5) {
                payment.onBackPressedDispatcher.onBackPressed()
                shadowOf(Looper.getMainLooper()).idle()
                backs++
            }
            shadowOf(activity).receiveResult(intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
            "${intent.component?.shortClassName} for ${data.paymentUrl} (session ${intent.getParcelableExtra<PaymentSessionKey>("session_key_extra_key")?.value}) shows ${shown.joinToString(" > ")}, answered with Back $backs times (finishing: ${payment.isFinishing})"
        }
        // The flows, each launched by a host app for an order of its own on the stand-in pay API.
        fun order(name: String, methods: List<String> = listOf("CARD"), metadata: String? = null): String = "https://pay.example/l/$name".also {
            server.addOrder(it, MERCHANT_ID, "RUB", listOf(PayApiStandInServer.Item("gems_10", "10 gems", 2, BigDecimal("19.00"))), metadata, methods)
        }
        val user = PayApiStandInServer.User("7001", "Example user", "user@mail.example", true)
        line("sign in on the sheet") {
            val (shown, result) = LoginFlows.signInOnTheSheet(server, config, order("login"), "example-token", user)
            "$shown; result ${result::class.simpleName}"
        }
        line("login onboarding") {
            // An order that offers no payment methods: the user is asked to sign in before the sheet.
            val (shown, result) = LoginFlows.onboarding(server, config, order("onboarding", emptyList()), "example-token", user)
            "$shown; result ${result::class.simpleName}"
        }
        line("signed-in splash") { CardFlows.splash(server, config, order("splash")) }
        // The driver (test code) marks this order paid before the launch.
        line("already paid") {
            val url = order("paid", metadata = "example-cart")
            when (val result = CardFlows.paidAtLaunch(server, config, url)) {
                is YPayResult.Success -> "Success, order ${result.orderId.value} (the server's ${server.order(url)?.orderId}), metadata ${result.metadata?.value}"
                else -> result
            }
        }
        line("sheet pieces") { CardFlows.sheetPieces(server, config, order("sheet")) }
        // The stand-in leaves each order unpaid: each payment polls until it is closed.
        line("pay with the saved card") { CardFlows.payWithSavedCard(server, config, order("saved-card"), "example-cart", paid = false)::class.simpleName }
        // The order is known to the server only once its error screen shows; the screen's retry loads it.
        line("server error, retried") { CardFlows.splash(server, config, "https://pay.example/l/late") { order("late") } }
        // The order is registered anew as the user pays, so the transaction names an order the server no longer has.
        line("fail result") { CardFlows.payWithSavedCard(server, config, order("gone"), null, paid = false) { order("gone") } }
        val card = ChallengeFlows.Card("4111 1111 1111 1111", "1230", "123")
        line("new card") { ChallengeFlows.newCard(server, config, order("new-card"), card, paid = false) }
        line("TFA code") {
            val url = order("tfa")
            val outcome = ChallengeFlows.tfaCode(server, config, url, card, "123456", listOf("000000", "123456"), token = "example-token", paid = false)
            "$outcome; codes the server checked: ${server.transactions().filter { it.order.paymentUrl == url }.flatMap { server.cardPayment(it.transactionId)?.codesTried.orEmpty() }}"
        }
        // The stand-in asks a 3-DS page for this card from now on.
        line("3-DS") { ChallengeFlows.threeDs(server, config, order("3ds"), ChallengeFlows.Card("5555 5555 5555 4444", "1230", "321"), paid = false) }
        line("billing e-mail") { ChallengeFlows.billingEmail(server, config, order("email"), card, listOf("not-an-email", "buyer@mail.example"), paid = false) }
        line("fast payment") { SbpSplitFlows.fastPayment(server, config, order("sbp", listOf("CARD", "SBP")), "Second Bank", paid = false) }
        line("split") { SbpSplitFlows.split(server, config, order("split", listOf("CARD", "SPLIT")), "example-token", user, "card-1", "split_4_months", paid = false) }
        line("locale and theme overlays") { LoginFlows.openWithOverlays(server, config, order("overlays"), "EN", "DARK") }
        line("unhandled successes") { YPayCompat.getUnhandledPaymentSuccessesCompat(activity, session) }
        line("remove session") {
            YPay.removePaymentSession(activity, session)
            val next = YPay.getYandexPaymentSession(activity, config, key)
            YPay.removePaymentSession(activity, key)
            "removed; the key opens a new session after: ${next !== session}"
        }
        return out
    }
}
