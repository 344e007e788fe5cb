/*
 * Checks how messages posted by the checkout page decide the JSON outcome the game receives.
 * outcomeOf opens the sheet, finds its WebView, and calls the bridge's postMessage by reflection
 * for each message. It then advances the main looper and, if no outcome has arrived yet, closes
 * the sheet as the user would. Finally it waits for exactly one result string and parses it.
 */
package partp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import example.PartPStart
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the checkout page says (through the sheet's bridge) decides the outcome the game gets. */
@RunWith(RobolectricTestRunner::class)
class CheckoutOutcomesTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null.
     */
    private fun webViewIn(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewIn(view.getChildAt(it)) }
        else -> null
    }

    /** Opens the sheet, lets the page post [messages], and returns the result the game received. */
    private fun outcomeOf(vararg messages: String, thenWait: Duration = Duration.ZERO): JSONObject {
        val closed = PartPStart.showCheckout(activity, "https://checkout.example.test/pay")
        val page = webViewIn(ShadowDialog.getLatestDialog().window!!.decorView)!!
        val bridge = shadowOf(page).getJavascriptInterface("PrivonorCheckoutNative")
        // isAccessible lets reflection call postMessage even when the bridge's class is not
        // public.
        val post = bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
        messages.forEach { post.invoke(bridge, it) }
        // Advancing the looper lets the sheet's timers fire; with a 31-second wait, a page that
        // never answers is given up on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(thenWait)
        // A user close is simulated only when the messages produced no result, keeping one result
        // per sheet.
        if (closed.isEmpty()) {
            PartPStart.Screens.checkoutClosedByUser()
        }
        PartPStart.awaitUntil { closed.isNotEmpty() }
        return JSONObject(closed.single())
    }

    @Test
    fun thePagesCloseMessageGivesTheOutcomeAndKnownOutcomesOnly() {
        val completed = outcomeOf("""{"type":"ready"}""", """{"type":"close","outcome":"completed","paymentAttempted":true}""")
        assertEquals("completed", completed.getString("outcome"))
        assertEquals(true, completed.getBoolean("paymentAttempted"))

        val failed = outcomeOf("""{"type":"ready"}""", """{"type":"close","outcome":"failed","error":"declined"}""")
        assertEquals("failed", failed.getString("outcome"))
        assertEquals("declined", failed.getString("error"))

        // An outcome outside the known values is reported as closed.
        val unknown = outcomeOf("""{"type":"ready"}""", """{"type":"close","outcome":"paid?"}""")
        assertEquals("closed", unknown.getString("outcome"))
    }

    @Test
    fun anAttemptIsReportedWhenTheUserClosesAndASilentPageFailsTheSheet() {
        // The attempt message is remembered and the malformed one is ignored, so the later user
        // close still reports that payment was attempted.
        val attempted = outcomeOf("""{"type":"attempt"}""", "not json")
        assertEquals("closed", attempted.getString("outcome"))
        assertEquals(true, attempted.getBoolean("paymentAttempted"))

        val silent = outcomeOf(thenWait = Duration.ofSeconds(31))
        assertEquals("failed", silent.getString("outcome"))
        assertEquals("Checkout page did not respond", silent.getString("error"))
    }
}
