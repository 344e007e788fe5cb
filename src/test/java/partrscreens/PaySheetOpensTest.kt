/*
 * Runs the whole product purchase through the pay sheet under Robolectric. The client's purchase
 * call starts an intent, which the test catches and turns into a real PaySheetActivity, and the
 * Single's outcome is stored in result. openSheet must run before payAndReturn, because it sets
 * client and controller and returns the activity and sheet that payAndReturn works on. Each test
 * runs the flow twice and resets result to null in between, so the second run's waits see only the
 * new outcome.
 */
package partrscreens

import android.content.Intent
import android.net.Uri
import android.view.View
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.PaySheetActivity
import ru.rustore.sdk.pay.internal.PaySheetFragment
import ru.rustore.sdk.pay.internal.PurchaseResultFragment
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/** A product purchase opens the pay sheet's host and the sheet with the ways to pay; the sheet's end is the call's result. */
@RunWith(RobolectricTestRunner::class)
class PaySheetOpensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PayServer(PayCatalog("app-1", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 49900))))

    @After
    fun tearDown() = server.close()

    /**
     * Null until the purchase Single finishes; the tests poll it to learn that the sheet has
     * handed its outcome back.
     */
    private var result: Result<ProductPurchaseResult>? = null
    private lateinit var client: RuStorePayClient
    private lateinit var controller: ActivityController<PaySheetActivity>

    /** Buys "coins" through the client and returns the sheet its host shows once the ways to pay are in. */
    private fun openSheet(): Pair<PaySheetActivity, Fragment> {
        client = RuStorePayClient.init(app, ConsoleApplicationId("app-1"), mapOf("host" to server.host))
        // orderId is checked later on the paid result. subscribe only records the outcome, so the
        // test can assert that result stays null until the sheet ends.
        client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("coins"), orderId = OrderId("order-1")), PurchaseType.ONE_STEP)
            .subscribe(onSuccess = { result = Result.success(it) }, onError = { result = Result.failure(it) })
        // Robolectric records started activities instead of launching them, so the test waits for
        // the intent and builds the activity from it by hand.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PaySheetActivity::class.java.name, intent.component!!.className)

        // setup() takes the activity through create, start and resume, which attaches the sheet
        // fragment. The controller is kept so a test can destroy the activity later.
        controller = Robolectric.buildActivity(PaySheetActivity::class.java, intent).setup()
        val activity = controller.get()
        val sheet = activity.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!
        val methods = sheet.requireView().requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)
        // The methods list fills only after the server answers; checking earlier would see an
        // empty list.
        waitFor { (methods.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Coins", sheet.requireView().requireViewById<TextView>(R.id.sdk_pay_title).text.toString())
        assertTrue(methods.adapter!!.itemCount > 0)
        return activity to sheet
    }

    /** Pays by new card: the page opens, [paid] decides whether the server has the invoice paid, the user comes back and closes the outcome. */
    private fun payAndReturn(activity: PaySheetActivity, sheet: Fragment, paid: Boolean) {
        val methods = sheet.requireView().requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)
        // Measure and layout give the RecyclerView its child rows, as a real layout pass would.
        methods.measure(0, 0)
        methods.layout(0, 0, 1000, 1000)
        sheet.requireView().requireViewById<View>(R.id.sdk_pay_pay_button).performClick()
        // Paying opens the page as a VIEW intent started from the activity, which Robolectric
        // records rather than opens.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        val purchaseId = (sheet.requireArguments().getString(PaySheetFragment.PURCHASE_ID))!!
        // The invoice is marked paid before the user returns, so the return reads a paid invoice.
        if (paid) server.markPaid(server.invoiceOf(purchaseId))
        // Feeds the back deep link to the client as the system would after the page; the assertion
        // requires the client to accept it.
        assertTrue(client.intentInteractor.proceedIntent(Intent(Intent.ACTION_VIEW, Uri.parse("example://rustore/sdkPay/back"))))
        var shown: Fragment? = null
        // shown is assigned inside the lambda, so the fragment found on the last poll is the one
        // used below.
        waitFor { shown = activity.supportFragmentManager.findFragmentByTag(PurchaseResultFragment::class.java.simpleName); shown?.view != null }
        val outcome = shown!!.requireView().requireViewById<TextView>(R.id.sdk_pay_result_text).text.toString()
        // Only the text before the colon is compared. For an unpaid invoice the rest gives the
        // reason, as in "Payment failed: The purchase is INVOICE_CREATED, not paid".
        assertEquals(if (paid) "Paid" else "Payment failed", outcome.substringBefore(':'))
        // The outcome screen alone does not end the call; result stays null until the close button
        // is clicked.
        assertEquals(null, result)
        shown!!.requireView().requireViewById<View>(R.id.sdk_pay_result_close_button).performClick()
        waitFor { result != null }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingOrLeavingTheSheetCancels() {
        val (activity, sheet) = openSheet()
        sheet.requireView().requireViewById<View>(R.id.sdk_pay_close_button).performClick()
        waitFor { result != null }
        assertTrue(activity.isFinishing)
        assertTrue(result!!.exceptionOrNull() is RuStorePaymentException.ProductPurchaseCancelled)

        result = null
        val (left, _) = openSheet()
        // The back press only finishes the activity; the wait for result comes after destroy, as
        // the system would end a finished activity.
        left.onBackPressedDispatcher.onBackPressed()
        assertTrue(left.isFinishing)
        controller.destroy()
        waitFor { result != null }
        assertTrue(result!!.exceptionOrNull() is RuStorePaymentException.ProductPurchaseCancelled)
    }

    @Test
    fun aPaidInvoiceIsThePurchaseAndAnUnpaidOneFails() {
        val (activity, sheet) = openSheet()
        payAndReturn(activity, sheet, paid = true)
        val purchase = result!!.getOrThrow()
        assertEquals(OrderId("order-1"), purchase.orderId)
        assertEquals(ProductId("coins"), purchase.productId)

        result = null
        // openSheet sets client and controller anew for the second purchase.
        val (again, unpaidSheet) = openSheet()
        payAndReturn(again, unpaidSheet, paid = false)
        assertTrue(result!!.exceptionOrNull() is RuStorePaymentException.ProductPurchaseException)
    }
}
