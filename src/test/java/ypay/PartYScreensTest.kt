package ypay

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.binding.CoordinatorFragmentBinding
import app.snackbar.SnackbarEventChannel
import app.snackbar.host.SnackbarHostController
import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.core.net.toUri
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.navigation.bottomsheet2.navigateToBottomSheet
import com.yandex.pay.inapps.presentation.features.paymentflow.inapps.InappsPaymentFragment
import com.yandex.pay.inapps.presentation.features.paymentflow.inapps.InappsPaymentViewModel
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import android.view.View
import android.view.ViewGroup
import ru.rustore.sdk.pay.R
import strings.StringRes
import java.time.Duration

/** The text view under [view] that shows [text], if any. */
internal fun findText(view: View, text: String): TextView? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}

/**
 * The payment screen's snackbars, hosted the way YPayActivity hosts them: events go through the
 * channel to the controller over the activity's layout; and each screen, opened by its route in the
 * payment activity.
 */
@RunWith(RobolectricTestRunner::class)
class PartYScreensTest {

    @Test
    fun noConnectionSnackbarStaysUntilItsTitleIsDiscarded() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        activity.setTheme(R.style.Theme_YPay)
        controller.create()
        val binding = CoordinatorFragmentBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        controller.start().resume()
        val channel = SnackbarEventChannel()
        SnackbarHostController(
            hostViewGroup = binding.root,
            lifecycleScope = activity.lifecycleScope,
            snackbarDataChannel = channel,
            navHostFragment = activity.supportFragmentManager
                .findFragmentById(binding.fragmentContainer.id) as NavHostFragment,
        ).observeSnackbarEvents()
        shadowOf(Looper.getMainLooper()).idle()
        val title = activity.getString(StringRes.noConnectionTitle)

        channel.emit(SnackbarEvent.Show(titleRes = StringRes.noConnectionTitle, duration = Snackbar.LENGTH_INDEFINITE))
        shadowOf(Looper.getMainLooper()).idle()
        val shown = findText(binding.root, title)
        assertNotNull(shown)
        assertEquals(View.VISIBLE, shown!!.visibility)

        // The connection is back: only the title is sent, and the kept snackbar goes away.
        channel.emitTitle(StringRes.noConnectionTitle)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertNull(findText(binding.root, title))
    }

    @Test
    fun everyScreenOpensFromItsRoute() {
        val intent = paymentIntent("screens", "m-5", "https://pay.test/o/5")
        // The server error screen opens in its flow (PartYCardFlowTest: the splash's server error and retry).
        val screens = mapOf(
            "inapps_payment" to "InappsPaymentFragment",
            "inapps_payment/processing/loading" to "PaymentLoadingFragment",
            "inapps_payment/processing/sollavia" to "PaymentConfirm3dsFragment",
            "inapps_payment/processing/tfacodechallenge" to "TfaCodeChallengeFragment",
            "inapps_payment/addnewcardchallenge" to "NewCardChallengeFragment",
            "inapps_payment/contacts/billing_contact" to "AddBillingEmailFragment",
            "inapps_payment/result/success" to "PaymentResultSuccessFragment",
            "inapps_payment/result/fail" to "PaymentResultFailFragment",
            "pay/authorized" to "LoginOnBoardingFragment",
            "pay/PaymentWebView" to "PaymentWebViewFragment",
            "split/info" to "SplitInfoFragment",
            "base/cart" to "CartFragment",
            "base/cashback" to "CashbackFragment",
            "base/split_error" to "SplitErrorFragment",
            "base/external_link" to "ExternalLinkFragment",
            "base/user_settings" to "UserSettingsFragment",
            "base/user_settings/wizard" to "WizardSettingsFragment",
            "base/bottom_sheet" to "BottomSheetNavFragment",
            "base/billing_contact" to "AddBillingEmailFragment",
        )
        val opened = screens.map { (route, screen) ->
            val shown = mutableListOf<String>()
            val payment = openPastTheSplash(intent, shown)
            (payment.supportFragmentManager.fragments.single() as NavHostFragment).navController.navigate("yandex-pay://$route".toUri())
            shadowOf(Looper.getMainLooper()).idle()
            route to (screen in shown)
        }
        assertEquals(screens.keys.map { it to true }, opened)

        // The bank list opens in the sheet the way the main sheet asks for it on a fast payment's QR link.
        val shown = mutableListOf<String>()
        val navHost = openPastTheSplash(intent, shown).supportFragmentManager.fragments.single() as NavHostFragment
        navHost.navController.navigate("yandex-pay://inapps_payment".toUri())
        shadowOf(Looper.getMainLooper()).idle()
        val main = ViewModelProvider(navHost.childFragmentManager.fragments.filterIsInstance<InappsPaymentFragment>().single())[InappsPaymentViewModel::class.java]
        shown.clear()
        main.modelRouter.navigateToBottomSheet(main.destinations, (main.destinations[PaymentFeature::class.java] as PaymentFeature).qrPayment("https://qr.example/t-5"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown.containsAll(listOf("BottomSheetNavFragment", "BankSelectionFragment")))
    }

    /**
     * Opens the payment activity and lets its splash hand over first (to its server error screen: the
     * stand-in knows no order), so that its own navigation can't take a route's screen off before
     * the screen's view is made.
     */
    private fun openPastTheSplash(intent: Intent, shown: MutableList<String>): FragmentActivity {
        val payment = openPaymentActivity(intent, shown)
        repeat(100) {
            if (shown.size < 2) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
        }
        return payment
    }
}
