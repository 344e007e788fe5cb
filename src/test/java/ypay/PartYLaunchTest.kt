/*
 * Checks how a payment is handed to the payment activity and answered. AppDispatchers.createIntent
 * writes the Intent, acrossProcess sends it through a Parcel, and PaymentArgsParser reads the
 * session key, config, payment data and feature flags back. Further tests go through YPayLauncher
 * with Robolectric shadows, feeding chosen result codes back to the host. Others open the payment
 * activity itself to see its first screen and Back, and follow the no-connection message as the
 * network is announced lost and regained. The internal helpers paymentIntent and
 * openPaymentActivity set up and open that activity.
 */
package ypay

import android.content.Intent
import android.os.Parcel
import androidx.appcompat.app.AppCompatActivity
import app.featureflag.FeatureFlag
import app.payment.args.PaymentArgsParser
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.base.di.AppDispatchers
import environment.Environment
import gc.ConfigConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import android.os.Bundle
import android.view.View
import android.os.Looper
import org.junit.Test
import party.PayApiStandInServer
import android.app.Activity
import com.yandex.pay.inapps.YPay
import com.yandex.pay.inapps.YPayContractParams
import com.yandex.pay.inapps.YPayLauncher
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.OrderId
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import strings.StringRes
import java.time.Duration

/**
 * The launch's hand-over: the session's intent factory writes the Intent for the payment activity,
 * and the activity's own argument parser reads the same session, config and payment data back after
 * the Intent has crossed a process boundary (a parcel).
 */
@RunWith(RobolectricTestRunner::class)
class PartYLaunchTest {

    private fun acrossProcess(intent: Intent): Intent {
        // The data position must return to 0 after writing, or createFromParcel would read from
        // the end. recycle in finally returns the parcel even if reading throws.
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /**
     * The parser reads from an activity, so a bare AppCompatActivity is built and given the
     * parcelled copy as its intent.
     */
    private fun parse(intent: Intent) =
        PaymentArgsParser().parseArguments(
            Robolectric.buildActivity(AppCompatActivity::class.java).get().also { it.intent = acrossProcess(intent) },
        )

    @Test
    fun paymentActivityReadsTheSessionItWasLaunchedFor() {
        val context = RuntimeEnvironment.getApplication()
        val config = ConfigConverter().convert(
            YPayConfig(MerchantData(MerchantId("m-1"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX),
        )
        val key = PaymentSessionKey("session-1")
        val paymentData = PaymentData.PaymentUrlFlowData("https://pay.test/o/1", Metadata("cart-7"))

        // "SBP, ,WEB" yields only SBP and WEB: the blank entry is dropped and the spaces trimmed,
        // as asserted below.
        val intent = AppDispatchers(key, config)
            .createIntent(context, paymentData, mapOf("required_feature_flags" to "SBP, ,WEB"))

        assertEquals("com.yandex.pay.inapps.presentation.main.YPayActivity", intent.component?.className)
        val args = parse(intent).getOrThrow()
        assertEquals(key, args.paymentSessionKey)
        assertEquals(Environment.SANDBOX, args.payConfig.options)
        assertEquals("m-1", args.payConfig.merchantData.id.value)
        val data = args.paymentData as PaymentData.PaymentUrlFlowData
        assertEquals("https://pay.test/o/1", data.paymentUrl)
        assertEquals("cart-7", data.metadata?.value)
        assertEquals(setOf(FeatureFlag.SBP, FeatureFlag.WEB), args.requiredFeatureFlags)
    }

    @Test
    fun missingExtrasFailInTheOrderKeyConfigPaymentData() {
        val context = RuntimeEnvironment.getApplication()
        val config = ConfigConverter().convert(
            YPayConfig(MerchantData(MerchantId("m-1"), MerchantName("Shop"), null)),
        )
        val full = AppDispatchers(PaymentSessionKey("k"), config)
            .createIntent(context, PaymentData.PaymentUrlFlowData("https://pay.test/o/2", null), emptyMap())

        // Removing both key and config still yields MissingSessionKeyException, so the key is
        // checked first. Each later case removes only one extra from a copy, and full itself stays
        // intact.
        assertSame(
            PaymentArgsParser.PaymentArgsException.MissingSessionKeyException,
            parse(Intent(full).apply { removeExtra("session_key_extra_key"); removeExtra("config_extra_key") }).exceptionOrNull(),
        )
        assertSame(
            PaymentArgsParser.PaymentArgsException.MissingConfigException,
            parse(Intent(full).apply { removeExtra("config_extra_key") }).exceptionOrNull(),
        )
        assertSame(
            PaymentArgsParser.PaymentArgsException.MissingPaymentDataException,
            parse(Intent(full).apply { removeExtra("payment_data_extra_key") }).exceptionOrNull(),
        )
        // With an empty flag map the parsed set is empty rather than a failure.
        assertEquals(emptySet<FeatureFlag>(), parse(full).getOrThrow().requiredFeatureFlags)
    }

    @Test
    fun launcherOpensThePaymentActivityForTheSessionAndMapsItsAnswers() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val activity = controller.get()
        val results = mutableListOf<YPayResult>()
        // The launcher is made after create() and before start(). results collects each answer in
        // the order it is given.
        val launcher = YPayLauncher(activity) { results += it }
        controller.start()
        val key = PaymentSessionKey("launch-1")
        val session = YPay.getYandexPaymentSession(
            activity,
            YPayConfig(MerchantData(MerchantId("m-3"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX),
            key,
        )
        // Launches once, takes the Intent the host started for a result, and answers it with the
        // given code and data. It returns that Intent so its arguments can be parsed.
        fun launchAndAnswer(code: Int, data: Intent?): Intent {
            launcher.launch(YPayContractParams(session, PaymentData.PaymentUrlFlowData("https://pay.test/o/3", Metadata("cart-3"))))
            val intent = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(intent, code, data)
            return intent
        }

        // Code 1 with a Success under "result_key" comes back as that same Success.
        val intent = launchAndAnswer(1, Intent().putExtra("result_key", YPayResult.Success(OrderId("o-3"), Metadata("cart-3"))))
        assertEquals("com.yandex.pay.inapps.presentation.main.YPayActivity", intent.component?.className)
        val args = parse(intent).getOrThrow()
        assertEquals(key, args.paymentSessionKey)
        assertEquals("m-3", args.payConfig.merchantData.id.value)
        assertEquals("https://pay.test/o/3", (args.paymentData as PaymentData.PaymentUrlFlowData).paymentUrl)

        // RESULT_CANCELED gives Cancelled, code 1 with no data gives "invalid intent parsing", and
        // RESULT_OK gives "invalid result code", as results[1] to results[3] show.
        launchAndAnswer(Activity.RESULT_CANCELED, null)
        launchAndAnswer(1, null)
        launchAndAnswer(Activity.RESULT_OK, Intent())
        assertEquals("o-3", (results[0] as YPayResult.Success).orderId.value)
        assertEquals("cart-3", (results[0] as YPayResult.Success).metadata?.value)
        assertSame(YPayResult.Cancelled, results[1])
        assertEquals("invalid intent parsing", (results[2] as YPayResult.Failure).errorMsg)
        assertEquals("invalid result code", (results[3] as YPayResult.Failure).errorMsg)
        // Drops the session for this key at the end of the test.
        YPay.removePaymentSession(activity, key)
    }

    @Test
    fun paymentActivityOpensOnTheSplashAndBackAnswersCancelled() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val host = controller.get()
        // This is the same device set-up paymentIntent does: key store, online network, and
        // PayApiStandInServer's pointCodeHere, all before the payment activity opens.
        TestKeyStore.install()
        DeviceNetwork.online(host)
        PayApiStandInServer().pointCodeHere()
        val results = mutableListOf<YPayResult>()
        val launcher = YPayLauncher(host) { results += it }
        controller.start()
        val key = PaymentSessionKey("launch-2")
        val session = YPay.getYandexPaymentSession(
            host,
            YPayConfig(MerchantData(MerchantId("m-4"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX),
            key,
        )
        launcher.launch(YPayContractParams(session, PaymentData.PaymentUrlFlowData("https://pay.test/o/4", null)))
        val intent = shadowOf(host).nextStartedActivityForResult.intent

        val shown = mutableListOf<String>()
        val payment = openPaymentActivity(intent, shown)
        // The splash comes first; Back there closes the payment.
        assertEquals("SplashFragment", shown.first())
        payment.onBackPressedDispatcher.onBackPressed()
        // Idling the main looper lets the Back handling run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(payment.isFinishing)
        // The payment activity's result code and Intent are handed to the host as the system
        // would, and the launcher maps them to Cancelled.
        shadowOf(host).receiveResult(intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        assertSame(YPayResult.Cancelled, results.single())
        YPay.removePaymentSession(host, key)
    }

    @Test
    fun thePaymentActivitySaysNoConnectionOnlyWhileTheNetworkIsLost() {
        val payment = openPaymentActivity(paymentIntent("network-1", "m-6", "https://pay.test/o/6"), mutableListOf())
        // The no-connection title is looked up in the activity's resources, so the search matches
        // the text actually shown.
        val title = payment.getString(StringRes.noConnectionTitle)
        fun saysNoConnection(): Boolean {
            // Two seconds of looper time let delayed updates run before the view tree is searched
            // for the title.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            return findText(payment.window.decorView, title) != null
        }

        assertFalse(saysNoConnection())
        // Losing the network shows the title, and announcing it again without arguments hides it.
        DeviceNetwork.announce(payment, available = false)
        assertTrue(saysNoConnection())
        DeviceNetwork.announce(payment)
        assertFalse(saysNoConnection())
    }
}

/**
 * The device set up (a key store, an online network), the stand-in pay API pointed at, and the Intent
 * that session [key]'s intent factory writes to pay [paymentUrl] to merchant [merchantId].
 */
internal fun paymentIntent(key: String, merchantId: String, paymentUrl: String): Intent {
    // Uses the application as the context, and the device set-up runs again on every call.
    val host = RuntimeEnvironment.getApplication()
    TestKeyStore.install()
    DeviceNetwork.online(host)
    PayApiStandInServer().pointCodeHere()
    val config = ConfigConverter().convert(
        YPayConfig(MerchantData(MerchantId(merchantId), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX),
    )
    return AppDispatchers(PaymentSessionKey(key), config)
        .createIntent(host, PaymentData.PaymentUrlFlowData(paymentUrl, null), emptyMap())
}

/**
 * Opens the payment activity from the launcher's Intent as the system would, adding the name of each
 * screen whose view is created to [shown].
 */
internal fun openPaymentActivity(intent: Intent, shown: MutableList<String>): FragmentActivity {
    @Suppress("UNCHECKED_CAST")
    val opened = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).create()
    // Registered after create() but before start(). Passing recursive true also reports fragments
    // nested in the NavHostFragment, which itself is skipped. The splash test shows the first
    // screen still gets recorded.
    opened.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            if (f !is NavHostFragment) shown += f.javaClass.simpleName
        }
    }, true)
    // Moving to resumed and visible attaches the window, so the screens' views exist and decorView
    // can be searched.
    return opened.start().resume().visible().get()
}
