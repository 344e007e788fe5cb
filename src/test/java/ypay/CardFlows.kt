package ypay

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.ProfileHeaderBinding
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import party.PayApiStandInServer

/**
 * Part Y's card flows run from the launch against the stand-in pay API, each driven through the
 * screens' own views: the splash of a signed-in user, paying with the user's saved card on the main
 * sheet, and the pieces the sheet opens.
 */
internal object CardFlows {
    const val TOKEN = "card-flows-token"
    const val CARD_LAST4 = "4242"

    private val ends = setOf("InappsPaymentFragment", "PaymentResultSuccessFragment", "SplashServerErrorFragment")

    /** Signs the run's user in on [server] with one saved card. */
    fun signIn(server: PayApiStandInServer) {
        server.addUser(TOKEN, PayApiStandInServer.User("2001", "Card User", "card.user@mail.example", true))
        server.addCards(TOKEN, listOf(PayApiStandInServer.Card("card-77", CARD_LAST4, "VISA", "SOMEBANK")))
    }

    private fun PaymentRun.screenName() = screen?.javaClass?.simpleName

    /**
     * Flow 1: a signed-in user's payment of [paymentUrl] from the launch until the splash hands over
     * (main sheet, success screen or server error screen). On the server error screen, [onError] (if
     * given) runs and the screen's retry is pressed. Returns the screens shown, in order.
     */
    fun splash(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, onError: (() -> Unit)? = null): String {
        signIn(server)
        val run = PaymentRun(server, config, paymentUrl, token = TOKEN)
        run.launch()
        run.runUntil(10_000) { run.screenName() in ends }
        if (run.screenName() == "SplashServerErrorFragment" && onError != null) {
            onError()
            run.screen!!.requireView().byId("pay_button").performClick()
            run.runUntil(10_000) { run.screenName() != "SplashServerErrorFragment" && run.screenName() in ends }
        }
        return run.shown.joinToString(" > ")
    }

    /**
     * Flow 1 for an order that test code marks paid before the launch: the payment of [paymentUrl]
     * from the launch until its success screen shows and slides its title in, closed with Back.
     * Returns what the host's launcher callback receives.
     */
    fun paidAtLaunch(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String): YPayResult {
        server.order(paymentUrl)!!.paid = true
        signIn(server)
        val run = PaymentRun(server, config, paymentUrl, token = TOKEN)
        // Frames then wait for the looper's clock instead of running at once, so the success
        // screen's animation can be watched.
        ShadowChoreographer.setPaused(true)
        run.launch()
        check(run.runUntil(10_000) { run.screenName() == "PaymentResultSuccessFragment" }) { "no success screen: ${run.shown}" }
        val title = ProfileHeaderBinding.bind(run.screen!!.requireView()).title
        check(run.runUntil(1_000) { title.translationY > 0f }) { "the success title does not slide in" }
        run.closeWithBack()
        ShadowChoreographer.setPaused(false)
        return run.answerHost()
    }

    /**
     * Flow 2: a signed-in user picks the saved card on the main sheet and pays [paymentUrl]. With
     * [paid], test code marks the order paid once the transaction is polled, and the success screen
     * closes the payment; without, the payment is left polling for [waitUnpaidMillis] and then closed
     * with Back. [beforePay] runs on the server's side once the sheet shows. A fail screen, if the
     * code shows one, is closed with Back. Returns what the host's launcher callback receives.
     */
    fun payWithSavedCard(
        server: PayApiStandInServer,
        config: YPayConfig,
        paymentUrl: String,
        metadata: String?,
        paid: Boolean,
        waitUnpaidMillis: Long = 5_000,
        beforePay: () -> Unit = {},
    ): YPayResult {
        signIn(server)
        val run = PaymentRun(server, config, paymentUrl, token = TOKEN)
        run.launch(metadata)
        check(run.runUntil(10_000) { run.screenName() == "InappsPaymentFragment" && run.screen!!.requireView().carousel().withText(CARD_LAST4) != null }) {
            "no saved card on the sheet: ${run.shown}"
        }
        run.screen!!.requireView().carousel().withText(CARD_LAST4)!!.clickableParent().performClick()
        run.runUntil(2_000) { server.settings(TOKEN)?.optString("card_id") == "card-77" }
        val order = server.order(paymentUrl)!!
        beforePay()
        run.screen!!.requireView().byId("mainScreenMainButton").performClick()
        val failed = { run.screenName() == "PaymentResultFailFragment" }
        check(run.runUntil(10_000) { server.transactions().any { it.order === order && it.polls > 0 } || failed() }) { "no transaction polled: ${run.shown}" }
        if (paid) {
            order.paid = true
            run.runUntil(10_000) { run.payment.isFinishing }
        } else {
            run.runUntil(waitUnpaidMillis) { failed() }
            run.closeWithBack()
        }
        return run.answerHost()
    }

    /**
     * Flow 3: the pieces the main sheet opens by its own clicks for a signed-in user, each closed with
     * Back: the cart (its row) and the legal text's link (tapped as a user does, on its link span).
     * Returns the pay button's words, then the screen each opened, with the page an external link's
     * screen loads.
     */
    fun sheetPieces(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String): String {
        signIn(server)
        val run = PaymentRun(server, config, paymentUrl, token = TOKEN)
        run.launch()
        check(run.runUntil(10_000) { run.screenName() == "InappsPaymentFragment" && run.screen!!.requireView().carousel().withText(CARD_LAST4) != null })
        val opened = mutableListOf("pay button " + (run.screen!!.requireView().byId("mainScreenMainButton").withText("Pay") as TextView?)?.text)
        fun open(click: (View) -> Unit) {
            click(run.screen!!.requireView())
            run.runUntil(5_000) { run.screenName() != "InappsPaymentFragment" }
            if (run.screenName() == "ExternalLinkFragment") run.runUntil(5_000) { run.page() != null }
            opened += listOfNotNull(run.screenName(), run.page()).joinToString(" ")
            run.payment.onBackPressedDispatcher.onBackPressed()
            run.runUntil(5_000) { run.screenName() == "InappsPaymentFragment" }
        }
        open { it.byId("mainScreenLinearContainer").performClick() }
        open { (it.byId("mainScreenPrice") as TextView).run { (text as Spanned).getSpans(0, text.length, ClickableSpan::class.java).single().onClick(this) } }
        return opened.joinToString(", ")
    }

    private fun View.byId(name: String): View =
        findViewById(resources.getIdentifier(name, "id", context.packageName)) ?: error("no view $name")

    /** The page the screen's web view (an external link's) loaded, if the screen has one. */
    private fun PaymentRun.page(): String? = ((screen?.view as? ViewGroup)?.getChildAt(0) as? WebView)?.let { shadowOf(it).lastLoadedUrl }

    /** The sheet's method row: its items as laid out. */
    private fun View.carousel(): View = (byId("mainScreenCarousel") as ViewGroup).getChildAt(0) as RecyclerView

    private fun View.withText(part: String): View? {
        if (visibility != View.VISIBLE) return null
        if (this is TextView && text.contains(part)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(part)?.let { return it }
        return null
    }

    private fun View.clickableParent(): View = if (isClickable) this else (parent as View).clickableParent()
}
