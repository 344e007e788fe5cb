/*
 * Opens the pay sheet for one purchase, then makes the pay button fail twice. First the server
 * answers with an error, because the invoice is already paid. Then the server is closed, so the
 * request gets no answer. The first error must show without delay. The second must show between 15
 * and 20 seconds after the tap, measured in wall-clock time, so that wait is allowed up to 40
 * seconds.
 */
package partrscreens

import android.view.View
import android.widget.TextView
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
import ru.rustore.sdk.pay.internal.PaySheetActivity
import ru.rustore.sdk.pay.internal.PaySheetFragment
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/**
 * Paying on the sheet: an error the service answers shows at once; a payment that gets no answer
 * is tried again every five seconds until the sheet's fifth failed attempt (answered or not), whose
 * error shows.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentRetryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PayServer(PayCatalog("app-1", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 49900))))

    @After
    fun tearDown() = server.close()

    @Test
    fun anAnsweredErrorShowsAtOnceAndNoAnswerIsRetriedUntilTheFifthFailure() {
        val client = RuStorePayClient.init(app, ConsoleApplicationId("app-1"), mapOf("host" to server.host))
        client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("coins"))).subscribe(onSuccess = {}, onError = {})
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val sheet = Robolectric.buildActivity(PaySheetActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val view = sheet.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!.requireView()
        waitFor { (view.requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods).adapter?.itemCount ?: 0) > 0 }
        val error = view.requireViewById<TextView>(R.id.sdk_pay_error)
        val pay = view.requireViewById<View>(R.id.sdk_pay_pay_button)

        // The purchase id is read from the started sheet's intent extras.
        val purchaseId = sheet.intent.getStringExtra(PaySheetFragment.PURCHASE_ID)!!
        // Paying an invoice that is already paid makes the server answer with an error that names
        // the purchase, e.g. "Purchase <id> is CONFIRMED".
        server.markPaid(server.invoiceOf(purchaseId))
        pay.performClick()
        waitFor { error.text.isNotEmpty() }
        assertEquals("Purchase $purchaseId is CONFIRMED", error.text.toString())

        // Cleared so that the next wait sees only the new error.
        error.text = ""
        // With the server closed, later requests get no answer and the connection is refused.
        server.close()
        val started = System.currentTimeMillis()
        pay.performClick()
        // 40 s is well past the 20 s the range allows, so a late give-up fails the range check
        // below rather than being cut off by the timeout.
        waitFor(40_000) { error.text.isNotEmpty() }
        val waited = System.currentTimeMillis() - started
        // The answered failure was the first of five: three retries, five seconds apart.
        assertTrue("gave up after $waited ms", waited in 15_000..20_000)
        // The error text itself is passed as the assertion message, so a different failure shows
        // what was displayed.
        assertTrue(error.text.toString(), error.text.contains("Connection refused", ignoreCase = true))
    }
}
