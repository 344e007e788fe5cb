package ypay

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import app.binding.MainScreenBinding
import bindings.AddEmailBinding
import bindings.CodeChallengeBinding
import bindings.NewCardBinding
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.presentation.features.paymentflow.billingemail.AddBillingEmailFragment
import com.yandex.pay.inapps.presentation.features.paymentflow.inapps.InappsPaymentFragment
import com.yandex.pay.inapps.presentation.features.paymentflow.newcard.NewCardChallengeFragment
import com.yandex.pay.inapps.presentation.features.paymentflow.sollavia.PaymentConfirm3dsFragment
import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.TfaCodeChallengeFragment
import org.robolectric.Shadows.shadowOf
import party.PayApiStandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * The payment flows that go through the transaction's challenges, run from the launch as a user
 * would: pay from the main sheet with the add-card entry, then answer what the transaction asks
 * (a billing e-mail, a new card's data, a TFA code, a 3-DS page). Test code pays the order on the
 * stand-in once the transaction waits for the payment (unless `paid` is false); each driver ends
 * with the result the host's launcher callback receives, or where it stopped.
 */
internal object ChallengeFlows {

    /** How long (on the screens' clock) to wait for what the transaction's polling brings: it polls each second of real time. */
    private const val POLLED = 60_000L

    /** A card as typed: number, expiry as MMYY, CVV. */
    data class Card(val number: String, val expiry: String, val cvv: String)

    /** What a flow ended with: the host's result (null if the payment screen stayed open) and what was seen on the way. */
    data class Outcome(val result: YPayResult?, val notes: List<String>) {
        override fun toString() = (result?.let { it::class.simpleName } ?: "still open") + notes.joinToString("") { "; $it" }
    }

    /** Flow 1: a new card typed into the card form (saved if [saveCard] and the form offers it), tokenized, supplied, paid. */
    fun newCard(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, card: Card, saveCard: Boolean = false, token: String? = null, paid: Boolean = true): Outcome {
        val notes = mutableListOf<String>()
        val run = toCardForm(server, config, paymentUrl, PayApiStandInServer.Asks(), token)
        enterCard(server, run, card, saveCard, notes)
        return payAndClose(server, run, notes, paid)
    }

    /** Flow 2: the order asks for a TFA code; [codes] are submitted in turn (a wrong one shows the error), after the cooldown a new code is asked for if [retry]. */
    fun tfaCode(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, card: Card, expected: String, codes: List<String>, retry: Boolean = false, token: String? = null, paid: Boolean = true): Outcome {
        val notes = mutableListOf<String>()
        val run = toCardForm(server, config, paymentUrl, PayApiStandInServer.Asks(tfaCode = expected, tfaCooldown = 3), token)
        enterCard(server, run, card, false, notes)
        check(run.runUntil(POLLED) { run.screen is TfaCodeChallengeFragment }) { "no code screen: ${run.shown}" }
        var screen = CodeChallengeBinding.bind(run.screen!!.requireView())
        notes += "code screen: ${screen.subtitle.text}"
        if (retry) {
            notes += "retry: ${screen.retryText.text}, clickable ${screen.retryView.isClickable}"
            run.runUntil(5_000) { screen.retryView.isClickable }
            notes += "after the cooldown: ${screen.retryText.text}, clickable ${screen.retryView.isClickable}"
            screen.retryView.performClick()
            run.runUntil(POLLED) { server.transactions().any { (server.cardPayment(it.transactionId)?.retryBudget ?: 3) < 3 } }
            run.runUntil(POLLED) { run.screen is TfaCodeChallengeFragment && CodeChallengeBinding.bind(run.screen!!.requireView()).retryText.text.isNotEmpty() }
            screen = CodeChallengeBinding.bind(run.screen!!.requireView())
            notes += "new code asked: ${screen.retryText.text}"
        }
        for (code in codes) {
            screen = CodeChallengeBinding.bind(run.screen!!.requireView())
            screen.codeInput.setText(code)
            val tried = server.transactions().sumOf { server.cardPayment(it.transactionId)?.codesTried?.size ?: 0 }
            run.runUntil(POLLED) { server.transactions().sumOf { server.cardPayment(it.transactionId)?.codesTried?.size ?: 0 } > tried }
            // A wrong code shakes the field, then clears it for the next one.
            run.runUntil(POLLED) { run.screen !is TfaCodeChallengeFragment || screen.codeInput.animation != null }
            if (run.screen is TfaCodeChallengeFragment && screen.codeInput.animation != null) {
                run.runUntil(3_000) { screen.codeInput.text.isEmpty() }
                notes += "code $code refused, field cleared: ${screen.codeInput.text.isEmpty()}"
            }
        }
        return payAndClose(server, run, notes, paid)
    }

    /** Flow 3: the card [card] is marked as needing 3-DS; its page opens in the web view and is completed as the page does it. */
    fun threeDs(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, card: Card, paid: Boolean = true): Outcome {
        val notes = mutableListOf<String>()
        server.needs3ds(card.number)
        val run = toCardForm(server, config, paymentUrl, PayApiStandInServer.Asks(), null)
        enterCard(server, run, card, false, notes)
        check(run.runUntil(POLLED) { run.screen is PaymentConfirm3dsFragment && webViewOf(run.screen!!.requireView()) != null }) { "no 3-DS page: ${run.shown}" }
        val webView = webViewOf(run.screen!!.requireView())!!
        run.runUntil(POLLED) { shadowOf(webView).lastLoadedUrl != null }
        val pageUrl = shadowOf(webView).lastLoadedUrl
        notes += "3-DS page " + pageUrl.substringAfterLast('/').take(2)
        // The page's own way: its form posts the confirmation to the page's server, as the web view would.
        val page = get(pageUrl)
        val action = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1]
        post(action, "code=123456")
        return payAndClose(server, run, notes, paid)
    }

    /** Flow 4: the order asks for a billing e-mail; [emails] are entered in turn (an invalid one shows the error). */
    fun billingEmail(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, card: Card, emails: List<String>, paid: Boolean = true): Outcome {
        val notes = mutableListOf<String>()
        val run = launchAndPay(server, config, paymentUrl, PayApiStandInServer.Asks(email = true), null)
        check(run.runUntil(POLLED) { run.screen is AddBillingEmailFragment }) { "no e-mail screen: ${run.shown}" }
        for (email in emails) {
            val screen = AddEmailBinding.bind(run.screen!!.requireView())
            editTextIn(screen.emailInput)!!.setText(email)
            run.runUntil(300)
            screen.mainButton.performClick()
            run.runUntil(3_000) { run.screen !is AddBillingEmailFragment }
            if (run.screen is AddBillingEmailFragment) notes += "e-mail '$email' refused"
        }
        check(run.runUntil(POLLED) { run.screen is NewCardChallengeFragment }) { "no card form: ${run.shown}" }
        enterCard(server, run, card, false, notes)
        val sent = server.transactions().filter { it.order.paymentUrl == paymentUrl }.map { it.body.optJSONObject("billing_contact")?.optString("email") }
        notes += "e-mail sent with the transaction: ${sent.joinToString()}"
        return payAndClose(server, run, notes, paid)
    }

    private fun launchAndPay(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, asks: PayApiStandInServer.Asks, token: String?): PaymentRun {
        server.ask(paymentUrl, asks)
        val run = PaymentRun(server, config, paymentUrl, token)
        run.launch()
        check(run.runUntil(POLLED) { run.screen is InappsPaymentFragment }) { "no payment sheet: ${run.shown}" }
        run.runUntil(1_000)
        MainScreenBinding.bind(run.screen!!.requireView()).mainButton.performClick()
        return run
    }

    private fun toCardForm(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, asks: PayApiStandInServer.Asks, token: String?): PaymentRun {
        val run = launchAndPay(server, config, paymentUrl, asks, token)
        check(run.runUntil(POLLED) { run.screen is NewCardChallengeFragment }) { "no card form: ${run.shown}" }
        return run
    }

    /** Types [card] into the card form field by field, ticks save-card if asked and it is shown, and continues. */
    private fun enterCard(server: PayApiStandInServer, run: PaymentRun, card: Card, saveCard: Boolean, notes: MutableList<String>) {
        run.runUntil(500)
        val form = NewCardBinding.bind(run.screen!!.requireView())
        form.cardInput.cardNumberInput.binding.firstInput.setText(card.number)
        run.runUntil(300)
        form.cardInput.cardExpirationDateInput.binding.inputField.setText(card.expiry)
        run.runUntil(300)
        form.cardInput.cardCvvInput.binding.inputField.setText(card.cvv)
        run.runUntil(300)
        if (form.errorText.visibility == View.VISIBLE) notes += "card form: ${form.errorText.text}"
        notes += "save card offered: ${form.saveCardCheckBox.visibility == View.VISIBLE}"
        if (saveCard && form.saveCardCheckBox.visibility == View.VISIBLE) {
            form.saveCardCheckBox.performClick()
            run.runUntil(300)
        }
        form.cardInput.cardCvvInput.binding.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE)
        run.runUntil(POLLED) { run.screen !is NewCardChallengeFragment || server.transactions().any { it.order.paymentUrl == run.paymentUrl && it.status == "PENDING" } }
    }

    /**
     * Pays the order once the transaction waits for the payment, and lets the result screen close the
     * payment; unless [paid], the payment is left polling a while and given up.
     */
    private fun payAndClose(server: PayApiStandInServer, run: PaymentRun, notes: MutableList<String>, paid: Boolean): Outcome {
        val waiting = run.runUntil(POLLED) { server.transactions().any { it.order.paymentUrl == run.paymentUrl && it.status == "PENDING" } }
        if (!waiting) {
            notes += "not waiting for the payment: ${run.shown.last()}, ${server.transactions().map { it.status }}"
            return Outcome(null, notes)
        }
        if (paid) server.order(run.paymentUrl)!!.paid = true else {
            // The user gives up with Back; a challenge's Back leads to the sheet (the payment is reset), whose back button closes it.
            run.runUntil(5_000)
            repeat(5) {
                if (run.payment.isFinishing) return@repeat
                val sheet = run.screen as? InappsPaymentFragment
                if (sheet != null) MainScreenBinding.bind(sheet.requireView()).backButton.performClick() else run.payment.onBackPressedDispatcher.onBackPressed()
                run.runUntil(1_000) { run.payment.isFinishing }
            }
        }
        run.runUntil(POLLED) { run.payment.isFinishing }
        notes += "shown: " + run.shown.distinct().joinToString(" > ") { it.removeSuffix("Fragment") }
        if (!run.payment.isFinishing) return Outcome(null, notes)
        return Outcome(run.answerHost(), notes)
    }

    private fun webViewOf(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewOf(view.getChildAt(it)) }
        else -> null
    }

    private fun editTextIn(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editTextIn(view.getChildAt(it)) }
        else -> null
    }

    private fun get(url: String): String = (URL(url).openConnection() as HttpURLConnection).inputStream.use { String(it.readBytes()) }

    private fun post(url: String, form: String): String = (URL(url).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        outputStream.use { it.write(form.toByteArray()) }
        inputStream.use { String(it.readBytes()) }
    }
}
