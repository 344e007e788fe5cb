package ypay

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodCarouselView
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import com.yandex.pay.inapps.presentation.features.paymentflow.bankselection.BankSelectionFragment
import com.yandex.pay.inapps.presentation.features.paymentflow.inapps.InappsPaymentFragment
import com.yandex.pay.inapps.presentation.features.paymentflow.inapps.InappsPaymentViewModel
import com.yandex.pay.inapps.presentation.main.GlobalPaymentLauncher
import oauth.OAuthToken
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import party.PayApiStandInServer
import plans.PlanChange
import ru.rustore.sdk.pay.R

/**
 * Part Y's fast-payment and split flows from the launch, as the user goes through them; the
 * stand-in pay API answers and test code pays the order once the flow waits for the payment (unless
 * `paid` is false).
 */
internal object SbpSplitFlows {

    /** How a flow ended: what the host got, the screens shown, and the bank app Intent (fast payment). */
    data class Outcome(val result: YPayResult?, val shown: List<String>, val bankApp: Intent? = null) {
        override fun toString() = "${result?.let { it::class.simpleName }} after ${shown.distinct().joinToString(" > ")}" +
            (bankApp?.let { ", bank app ${it.`package`} opened for ${it.dataString}" } ?: "")
    }

    /**
     * Fast payment: on the main sheet the user picks the fast-payment method and pays; the bank
     * list opens in the sheet, the user picks [bankName], whose app is opened with the payment's
     * link; the order is paid in the bank app (by test code, when [paid]), the sheet's polling sees
     * it paid and the host gets the result. The order must allow SBP. [atBankList] and
     * [beforePaying] see the run as the bank list shows and once the bank app is open.
     */
    fun fastPayment(
        server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, bankName: String,
        atBankList: (PaymentRun) -> Unit = {}, beforePaying: (PaymentRun) -> Unit = {}, paid: Boolean = true,
    ): Outcome {
        val run = start(server, config, paymentUrl)
        if (!run.runUntil(10_000) { (run.screen as? InappsPaymentFragment)?.carouselItems()?.contains(CarouselItem.PaymentMethod.SbpItem) == true }) {
            return Outcome(null, run.shown)
        }
        val sheet = run.screen as InappsPaymentFragment
        sheet.clickCarousel(CarouselItem.PaymentMethod.SbpItem)
        run.runUntil(2_000) { sheet.selected() == CarouselItem.PaymentMethod.SbpItem }
        sheet.requireView().findViewById<View>(res.ViewIds.mainScreenMainButton)!!.performClick()
        // The bank list opens in the sheet once the transaction asks for the bank app, and fills from the server.
        if (!run.runUntil(10_000) { run.payment.supportFragmentManager.find<BankSelectionFragment>()?.view?.let { findText(it, bankName) } != null }) {
            return Outcome(null, run.shown)
        }
        atBankList(run)
        val banks = run.payment.supportFragmentManager.find<BankSelectionFragment>()!!
        clickable(findText(banks.requireView(), bankName)!!)!!.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var bankApp: Intent? = null
        run.runUntil(5_000) { app.nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.also { bankApp = it } != null }
        // Paid in the bank app: the sheet's polling goes on until the order is paid.
        run.runUntil(3_000)
        beforePaying(run)
        payOrClose(server, run, paid)
        return Outcome(if (run.payment.isFinishing) run.answerHost() else null, run.shown, bankApp)
    }

    /**
     * Split: the user, signed in before as [user] with [token], is on the main sheet; the payment
     * is started as a split of the order under [plan] with the user's card [cardId] (the sheet
     * offers no split choice, so the driver hands the payment launcher the split method as the
     * sheet hands it a card or fast payment); the order is paid, and the host gets the result.
     */
    fun split(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, token: String, user: PayApiStandInServer.User, cardId: String, plan: String, paid: Boolean = true): Outcome {
        val run = signedInSheet(server, config, paymentUrl, token, user) ?: return Outcome(null, emptyList())
        (run.payment as GlobalPaymentLauncher).launchPayment(
            PaymentInteractor.Method.Split.AuthorizedSplit(cardId, OAuthToken(token), PlanChange(plan)),
            paymentUrl,
        )
        run.runUntil(10_000) { server.transactions().any { it.order.paymentUrl == paymentUrl && it.polls > 0 } }
        payOrClose(server, run, paid)
        return Outcome(if (run.payment.isFinishing) run.answerHost() else null, run.shown)
    }

    /** Test code pays the order and the result screen closes the payment; unless [paid], the payment is left polling a while and closed with Back. */
    private fun payOrClose(server: PayApiStandInServer, run: PaymentRun, paid: Boolean) {
        if (paid) server.order(run.paymentUrl)!!.paid = true else run.runUntil(5_000).also { run.closeWithBack() }
        run.runUntil(15_000) { run.payment.isFinishing }
    }

    /** A launched payment for [paymentUrl]. */
    fun start(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String): PaymentRun {
        return PaymentRun(server, config, paymentUrl).also { it.launch() }
    }

    /** A launched payment whose user signed in before, as [user] with [token]; null if the sheet never showed the user. */
    fun signedInSheet(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, token: String, user: PayApiStandInServer.User): PaymentRun? {
        server.addUser(token, user)
        val run = PaymentRun(server, config, paymentUrl, token).also { it.launch() }
        return run.takeIf { run.runUntil(10_000) { run.screen is InappsPaymentFragment && run.screen!!.view?.findViewById<View>(R.id.mainScreenAvatar)?.isShown == true } }
    }

    private fun InappsPaymentFragment.carousel(): RecyclerView? =
        view?.let { findView<PaymentMethodCarouselView>(it) }?.let { findView<RecyclerView>(it) }

    @Suppress("UNCHECKED_CAST")
    private fun InappsPaymentFragment.carouselItems(): List<CarouselItem>? =
        (carousel()?.adapter as? AsyncListDifferDelegationAdapter<CarouselItem>)?.items

    private fun InappsPaymentFragment.selected(): CarouselItem? =
        ViewModelProvider(this)[InappsPaymentViewModel::class.java].store.state.value.userPaymentMethodsCarouselState.selectedItem

    private fun InappsPaymentFragment.clickCarousel(item: CarouselItem) {
        val position = carouselItems()!!.indexOf(item)
        val rv = carousel()!!
        rv.findViewHolderForAdapterPosition(position)?.itemView?.performClick()
            ?: ViewModelProvider(this)[InappsPaymentViewModel::class.java].onCarouselItemSelected(item)
    }

    private inline fun <reified T : Fragment> FragmentManager.find(): T? = find(T::class.java)

    private fun <T : Fragment> FragmentManager.find(type: Class<T>): T? =
        fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else it.childFragmentManager.find(type) }

    private inline fun <reified T : View> findView(view: View): T? = findView(view, T::class.java)

    private fun <T : View> findView(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), type) }
        else -> null
    }

    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun clickable(view: View): View? = if (view.isClickable) view else (view.parent as? View)?.let(::clickable)
}
