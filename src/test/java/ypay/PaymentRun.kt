package ypay

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.YPay
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayContractParams
import com.yandex.pay.inapps.YPayLauncher
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import party.PayApiStandInServer
import java.util.concurrent.TimeUnit

/**
 * A host app paying [paymentUrl] through the library as the example does: it opens a session for
 * [config], launches the payment (the activity is opened from the launcher's Intent as the system
 * would) and hands the activity's answer back to the launcher's callback. With [token], the user has
 * signed in before (the token is where the session's login keeps it). The screens whose views are
 * created are listed in [shown].
 */
internal class PaymentRun(
    private val server: PayApiStandInServer,
    private val config: YPayConfig,
    val paymentUrl: String,
    token: String? = null,
    private val key: PaymentSessionKey = PaymentSessionKey("run-" + paymentUrl.hashCode()),
) {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
    val host: AppCompatActivity = controller.get()
    val results = mutableListOf<YPayResult>()
    val shown = mutableListOf<String>()
    private val launcher = YPayLauncher(host) { results += it }
    private lateinit var intent: Intent
    lateinit var payment: FragmentActivity

    init {
        TestKeyStore.install()
        DeviceNetwork.online(host)
        // The device's HTTP agent, which Android's runtime always sets (Robolectric does not); a transaction start sends it.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        server.pointCodeHere()
        controller.start()
        host.getSharedPreferences("YandexPay_${config.environment.name}", Context.MODE_PRIVATE).edit()
            .apply { if (token != null) putString("AUTH_TOKEN", token) else remove("AUTH_TOKEN") }.commit()
    }

    /** Launches the payment; [extras] are put on the launcher's Intent (the intent factory's extras). */
    fun launch(metadata: String? = null, extras: Map<String, String> = emptyMap()): FragmentActivity {
        val session = YPay.getYandexPaymentSession(host, config, key)
        launcher.launch(YPayContractParams(session, PaymentData.PaymentUrlFlowData(paymentUrl, metadata?.let(::Metadata))))
        intent = shadowOf(host).nextStartedActivityForResult.intent
        extras.forEach { (name, value) -> intent.putExtra(name, value) }
        payment = openPaymentActivity(intent, shown)
        return payment
    }

    /** The screen on top of the payment activity's navigation host. */
    val screen: Fragment?
        get() = (payment.supportFragmentManager.fragments.firstOrNull() as? NavHostFragment)
            ?.childFragmentManager?.fragments?.lastOrNull()

    /**
     * Lets the screens' clocks run (in steps of 100 ms) and the stand-in servers answer, until
     * [done] holds or [millis] have passed on the clock; returns whether [done] held.
     */
    fun runUntil(millis: Long = 5_000, done: () -> Boolean = { false }): Boolean {
        var passed = 0L
        while (!done() && passed < millis) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
            passed += 100
        }
        return done()
    }

    /** Presses Back, each let take effect, until the payment closes or [times] were pressed; returns how many were. */
    fun closeWithBack(times: Int = 5): Int {
        var backs = 0
        while (!payment.isFinishing && backs < times) {
            payment.onBackPressedDispatcher.onBackPressed()
            runUntil(1_000) { payment.isFinishing }
            backs++
        }
        return backs
    }

    /** Hands the payment activity's answer to the launcher, as the system does when it closes. */
    fun answerHost(): YPayResult {
        shadowOf(host).receiveResult(intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        YPay.removePaymentSession(host, key)
        return results.last()
    }
}
