/*
 * Sets the stub server to demand a security check, then opens the pay sheet and taps Pay in
 * openCheck, so each test starts with the check's WebView page shown. The tests then play the
 * page's part. callBridge finds the object registered on the WebView under the name Android, calls
 * its methods by reflection with string arguments, and runs the main looper so the sheet reacts.
 * One test passes the check and pays again; the other reports an error and expects the purchase to
 * fail.
 */
package partrscreens

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.PaySheetActivity
import ru.rustore.sdk.pay.internal.PaySheetFragment
import ru.rustore.sdk.pay.internal.SecurityCheckFragment
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.CatalogProduct
import stubs.partr.PayCatalog
import stubs.partr.PayServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * When the pay service asks for the security check before an invoice, its page opens over the
 * sheet; the page's "Android" bridge brings the user back to pay, or ends the purchase failed.
 */
@RunWith(RobolectricTestRunner::class)
class SecurityCheckTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PayServer(PayCatalog("app-1", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 49900))))
    private var result: Result<ProductPurchaseResult>? = null
    private lateinit var sheet: PaySheetActivity

    @After
    fun tearDown() = server.close()

    /**
     * Pay is tapped only after the methods list has rows. The same helper serves the first tap in
     * openCheck and the second tap after the check.
     */
    private fun tapPay() {
        val view = sheet.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!.requireView()
        val methods = view.requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)
        waitFor { (methods.adapter?.itemCount ?: 0) > 0 }
        view.requireViewById<View>(R.id.sdk_pay_pay_button).performClick()
    }

    /** Buys "coins" and taps Pay on the sheet while the server asks for the check: the check's page opens. */
    @Before
    fun openCheck() {
        // Set before the client starts, so the first tap already meets the check.
        server.requireSecurityCheck = true
        val client = RuStorePayClient.init(app, ConsoleApplicationId("app-1"), mapOf("host" to server.host))
        client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("coins")))
            .subscribe(onSuccess = { result = Result.success(it) }, onError = { result = Result.failure(it) })
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        sheet = Robolectric.buildActivity(PaySheetActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        tapPay()
        waitFor { sheet.supportFragmentManager.findFragmentByTag(SecurityCheckFragment::class.java.simpleName)?.view != null }
    }

    /**
     * Looked up afresh on each read; the !! fails the test if the check screen is gone.
     */
    private val page: WebView
        get() = sheet.supportFragmentManager.findFragmentByTag(SecurityCheckFragment::class.java.simpleName)!!
            .requireView().requireViewById(R.id.security_check_web_view)

    private fun callBridge(method: String, vararg args: String) {
        // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface, which
        // lets the test reach what the page would call.
        val bridge = shadowOf(page).getJavascriptInterface("Android")
        assertNotNull(bridge)
        // Each argument is passed as a String parameter, so the method is found by that signature:
        // success takes no arguments, error takes one.
        ReflectionHelpers.callInstanceMethod<Any>(bridge, method,
            *args.map { ReflectionHelpers.ClassParameter.from(String::class.java, it) }.toTypedArray())
        // Runs the posted work, so the sheet has reacted before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPassedCheckBringsTheUserBackToPay() {
        val url = shadowOf(page).lastLoadedUrl
        // The check page is served by the stub server under /pages/captcha/.
        assertTrue(url, url.startsWith(server.host + "/pages/captcha/"))
        // The page's part: the user passes the check, the page tells the server, then the app.
        val pass = URL("$url/pass").openConnection() as HttpURLConnection
        pass.requestMethod = "POST"
        // A 200 means the server accepted the pass; the bridge call comes after it, in the same
        // order the page uses.
        assertEquals(200, pass.responseCode)
        callBridge("success")
        // After success the sheet fragment must have its view again before Pay can be tapped.
        waitFor { sheet.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)?.view != null }
        tapPay()
        waitFor { shadowOf(sheet).peekNextStartedActivity() != null }
        // A VIEW intent means the payment went on to its page rather than back to the check.
        assertEquals(Intent.ACTION_VIEW, shadowOf(sheet).nextStartedActivity.action)
        // Still null, because passing the check does not end the purchase.
        assertEquals(null, result)
    }

    @Test
    fun aCheckThePageCannotRunFailsThePurchase() {
        callBridge("error", "captcha unavailable")
        waitFor { result != null }
        assertTrue(sheet.isFinishing)
        val failed = result!!.exceptionOrNull() as RuStorePaymentException.ProductPurchaseException
        // The message given to the bridge becomes the cause of ProductPurchaseException. The cast
        // fails the test if the error is of another type.
        assertEquals("captcha unavailable", failed.cause!!.message)
    }
}
