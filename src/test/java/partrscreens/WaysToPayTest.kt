/*
 * Opens the pay sheet against a stub catalog with one saved card, one SBP binding and two bank
 * apps, of which only com.example.bank2 is installed. It then checks what each way to pay does
 * when chosen and paid. rows lays out the methods list and returns the holders of its laid-out
 * children; it is called again after each click, so fresh holders are read. Outcomes are told
 * apart by whether the sheet starts an activity (a page or a bank app) or shows the outcome
 * fragment instead.
 */
package partrscreens

import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.BankAppViewHolder
import ru.rustore.sdk.pay.internal.PaySheetActivity
import ru.rustore.sdk.pay.internal.PaySheetFragment
import ru.rustore.sdk.pay.internal.PaymentMethodViewHolder2
import ru.rustore.sdk.pay.internal.PurchaseResultFragment
import ru.rustore.sdk.pay.internal.SbpBindingViewHolder
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.BankApp
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer
import stubs.partr.SavedCard
import stubs.partr.SbpBinding

/**
 * The ways to pay on the sheet besides a new card: a saved card and a saved bank binding pay
 * without a page; the phone account opens its page; fast payment offers the installed bank apps.
 */
@RunWith(RobolectricTestRunner::class)
class WaysToPayTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PayServer(
        PayCatalog(
            "app-1", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 49900)),
            savedCards = listOf(SavedCard("card-1", "•• 1234")),
            sbpBindings = listOf(SbpBinding("b-1", "Example bank")),
            bankApps = listOf(BankApp("Bank one", "com.example.bank1", "bankone"), BankApp("Bank two", "com.example.bank2", "banktwo")),
        )
    )
    private lateinit var sheet: PaySheetActivity
    /**
     * Set in openSheet; the RecyclerView that holds the sheet's ways to pay.
     */
    private lateinit var list: RecyclerView

    @After
    fun tearDown() = server.close()

    /**
     * Only children that are laid out have holders, so any row beyond the 3000 px layout height
     * would not be returned.
     */
    private fun rows(): List<RecyclerView.ViewHolder> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        return List(list.childCount) { list.getChildViewHolder(list.getChildAt(it)) }
    }

    @Before
    fun openSheet() {
        // Only bank two is installed, so fast payment should offer bank two alone.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.bank2" })
        val client = RuStorePayClient.init(app, ConsoleApplicationId("app-1"), mapOf("host" to server.host))
        client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("coins"))).subscribe(onSuccess = {}, onError = {})
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        sheet = Robolectric.buildActivity(PaySheetActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val view = sheet.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!.requireView()
        list = view.requireViewById(R.id.sdk_pay_payment_methods)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
    }

    private fun pay() = sheet.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!
        .requireView().requireViewById<View>(R.id.sdk_pay_pay_button).performClick()

    @Test
    fun aBindingPaysWithoutAPage() {
        // single() fails the test unless there is exactly one binding row.
        val binding = rows().filterIsInstance<SbpBindingViewHolder>().single()
        assertEquals("Example bank", binding.bankInfo.text.toString())
        binding.itemView.performClick()
        // Rows are read again after the click, and the marker is checked on the fresh holder.
        assertEquals(View.VISIBLE, (rows().filterIsInstance<SbpBindingViewHolder>().single()).selectionMarker.visibility)
        pay()
        // A binding pays without a page: the purchase as the server then has it is the outcome.
        var shown: View? = null
        waitFor { shown = sheet.supportFragmentManager.findFragmentByTag(PurchaseResultFragment::class.java.simpleName)?.view; shown != null }
        // No activity was started, so the binding paid without leaving for a page.
        assertEquals(null, shadowOf(sheet).peekNextStartedActivity())
        // The server never marks this invoice paid, so the outcome reports INVOICE_CREATED.
        assertEquals("Payment failed: The purchase is INVOICE_CREATED, not paid",
            shown!!.requireViewById<TextView>(R.id.sdk_pay_result_text).text.toString())
    }

    @Test
    fun fastPaymentOffersOnlyTheInstalledBankApps() {
        rows().first { it is PaymentMethodViewHolder2 }.itemView.performClick() // the SBP row
        pay()
        // Bank app rows appear only after Pay, so rows is polled until one shows up.
        waitFor { rows().any { it is BankAppViewHolder } }
        val bank = rows().filterIsInstance<BankAppViewHolder>().single()
        assertEquals("Bank two", bank.nameView.text.toString())
        bank.itemView.performClick()
        waitFor { shadowOf(sheet).peekNextStartedActivity() != null }
        // The started intent's scheme is the one listed for bank two, so the bank app is opened
        // through its URI scheme.
        assertEquals("banktwo", shadowOf(sheet).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun aSavedCardPaysWithoutAPageAndThePhoneAccountOnItsPage() {
        // Rows are matched by their text. The safe cast skips holders whose item view is not a
        // TextView.
        val phone = rows().first { (it.itemView as? TextView)?.text == "Mobile phone account" }
        phone.itemView.performClick()
        pay()
        waitFor { shadowOf(sheet).peekNextStartedActivity() != null }
        // The part from "inv-" on varies with the invoice; what comes before it must be the server
        // host plus /pages/phone/.
        assertEquals(server.host + "/pages/phone/", shadowOf(sheet).nextStartedActivity.dataString!!.substringBefore("inv-"))

        // The card row's text puts a card-system prefix before the masked number from the catalog,
        // "•• 1234".
        val card = rows().first { (it.itemView as? TextView)?.text == "MIR •• 1234" }
        card.itemView.performClick()
        pay()
        var shown: View? = null
        waitFor { shown = sheet.supportFragmentManager.findFragmentByTag(PurchaseResultFragment::class.java.simpleName)?.view; shown != null }
        // The phone page's intent was already taken by nextStartedActivity above, so null here
        // means the card payment started nothing.
        assertEquals(null, shadowOf(sheet).peekNextStartedActivity())
        assertEquals("Payment failed: The purchase is INVOICE_CREATED, not paid",
            shown!!.requireViewById<TextView>(R.id.sdk_pay_result_text).text.toString())
    }
}
