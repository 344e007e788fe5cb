/*
 * Runs a purchase to a paid outcome, then drives the receipt e-mail screens: first an address that
 * is not an e-mail, then a valid one, ending with the sheet closed and destroyed. The shown and
 * await extensions find fragments by type in the fragment manager's list rather than by tag; await
 * polls the main thread until a matching fragment has a view. The Single's outcome lands in a
 * local result, which the test requires to stay null until the activity is destroyed.
 */
package partrscreens

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.EmailFragment
import ru.rustore.sdk.pay.internal.PaySheetActivity
import ru.rustore.sdk.pay.internal.PaySheetFragment
import ru.rustore.sdk.pay.internal.PurchaseResultFragment
import ru.rustore.sdk.pay.internal.SuccessReceiptSendingFragment
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/**
 * After a paid purchase the receipt can be sent by e-mail: an address the service refuses brings
 * the e-mail screen back with it and why; a good one shows where the receipt went, and closing
 * the sheet then hands the paid purchase on.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiptByEmailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PayServer(PayCatalog("app-1", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 49900))))

    @After
    fun tearDown() = server.close()

    /**
     * Returns the view of the first fragment of that type. It returns null if there is no such
     * fragment or its view does not exist yet.
     */
    private fun PaySheetActivity.shown(type: Class<out Fragment>): View? =
        supportFragmentManager.fragments.firstOrNull { type.isInstance(it) }?.view

    /**
     * Polls until a matching fragment has a view. If waitFor times out, view is still null and the
     * !! throws, so the test fails at this point.
     */
    private fun PaySheetActivity.await(type: Class<out Fragment>): View {
        var view: View? = null
        waitFor { view = shown(type); view != null }
        return view!!
    }

    /**
     * Waits for the e-mail screen first, since it may not be shown yet right after the tap that
     * opens it.
     */
    private fun PaySheetActivity.send(email: String) {
        val screen = await(EmailFragment::class.java)
        screen.requireViewById<EditText>(R.id.email_input).setText(email)
        screen.requireViewById<View>(R.id.send_button).performClick()
    }

    @Test
    fun aRefusedAddressIsAskedAgainAndAGoodOneGetsTheReceipt() {
        val client = RuStorePayClient.init(app, ConsoleApplicationId("app-1"), mapOf("host" to server.host))
        var result: Result<ProductPurchaseResult>? = null
        client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("coins")))
            .subscribe(onSuccess = { result = Result.success(it) }, onError = { result = Result.failure(it) })
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val controller = Robolectric.buildActivity(PaySheetActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val sheet = controller.get()
        val methods = sheet.await(PaySheetFragment::class.java).requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)
        waitFor { (methods.adapter?.itemCount ?: 0) > 0 }
        sheet.await(PaySheetFragment::class.java).requireViewById<View>(R.id.sdk_pay_pay_button).performClick()
        waitFor { shadowOf(sheet).peekNextStartedActivity() != null }
        // The id is read from the sheet's own intent extras.
        val purchaseId = sheet.intent.getStringExtra(PaySheetFragment.PURCHASE_ID)!!
        // Marked paid before the back link, so the return sees a paid invoice and the outcome
        // screen follows.
        server.markPaid(server.invoiceOf(purchaseId))
        client.intentInteractor.proceedIntent(Intent(Intent.ACTION_VIEW, Uri.parse("example://rustore/sdkPay/back")))
        // The receipt button on the outcome screen opens the e-mail screen that send waits for.
        sheet.await(PurchaseResultFragment::class.java).requireViewById<View>(R.id.sdk_pay_send_receipt_button).performClick()

        sheet.send("buyer-at-example")
        // Waits on the error text rather than on the screen, because the e-mail screen may already
        // be shown when send is tapped. findViewById and the safe calls let the screen be briefly
        // absent while it comes back.
        waitFor { sheet.shown(EmailFragment::class.java)?.findViewById<TextView>(R.id.email_error_text)?.text?.isNotEmpty() == true }
        val again = sheet.await(EmailFragment::class.java)
        assertEquals("Not an e-mail address: buyer-at-example", again.requireViewById<TextView>(R.id.email_error_text).text.toString())
        // The refused address stays in the input field, so the user can correct it.
        assertEquals("buyer-at-example", again.requireViewById<EditText>(R.id.email_input).text.toString())

        sheet.send("buyer@example.org")
        val sent = sheet.await(SuccessReceiptSendingFragment::class.java)
        assertEquals("buyer@example.org", sent.requireViewById<TextView>(R.id.email_value_text).text.toString())
        // The receipt screen does not end the call; result stays null through it.
        assertEquals(null, result)
        sent.requireViewById<View>(R.id.close_button).performClick()
        waitFor { sheet.isFinishing }
        assertTrue(sheet.isFinishing)
        controller.pause().stop().destroy() // as the system ends a finished screen
        // The wait comes after destroy, so the paid purchase is checked only once the activity has
        // fully ended.
        waitFor { result != null }
        assertEquals(ProductId("coins"), result!!.getOrThrow().productId)
    }
}
