package partrscreens

import android.os.Looper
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
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/** A product purchase opens the pay sheet's host, the sheet shows the ways to pay, and closing it cancels. */
@RunWith(RobolectricTestRunner::class)
class PaySheetOpensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PayServer(PayCatalog("app-1", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 49900))))

    @After
    fun tearDown() = server.close()

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun aPurchaseOpensTheSheetAndClosingItCancels() {
        val client = RuStorePayClient.init(app, ConsoleApplicationId("app-1"), mapOf("host" to server.host))
        var result: Result<ProductPurchaseResult>? = null
        client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("coins")), PurchaseType.TWO_STEP)
            .subscribe(onSuccess = { result = Result.success(it) }, onError = { result = Result.failure(it) })
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PaySheetActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(PaySheetActivity::class.java, intent).setup().get()
        val sheet = activity.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!
        val methods = sheet.requireView().requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)
        waitFor { (methods.adapter?.itemCount ?: 0) > 0 }
        println("sheet: " + sheet.requireView().requireViewById<TextView>(R.id.sdk_pay_title).text +
            ", methods shown: " + methods.adapter!!.itemCount + ", error: " + sheet.requireView().requireViewById<TextView>(R.id.sdk_pay_error).text)
        assertTrue(methods.adapter!!.itemCount > 0)

        sheet.requireView().requireViewById<android.view.View>(R.id.sdk_pay_close_button).performClick()
        waitFor { result != null }
        assertTrue(activity.isFinishing)
        assertTrue(result!!.exceptionOrNull() is RuStorePaymentException.ProductPurchaseCancelled)
    }
}
