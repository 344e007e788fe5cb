package ypay

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import com.yandex.authsdk.a_2
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.YPayResult
import org.robolectric.Shadows.shadowOf
import party.PayApiStandInServer
import ru.rustore.sdk.pay.R

/**
 * Part Y's login and overlay flows from the launch, as the example and the tests run them.
 */
internal object LoginFlows {

    /**
     * Launches the payment with nobody signed in, taps the sheet's login button, lets the login SDK
     * sign in [user] with [token] and comes back to the sheet; then Back. Returns what was shown and
     * whether the sheet shows the user's avatar, and the launcher's result.
     */
    fun signInOnTheSheet(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, token: String, user: PayApiStandInServer.User): Pair<String, YPayResult> {
        server.addUser(token, user)
        val run = PaymentRun(server, config, paymentUrl)
        run.launch()
        run.runUntil { run.screen?.javaClass?.simpleName == "InappsPaymentFragment" }
        logIn(run, R.id.mainScreenCard, token)
        return backOnTheSheet(run, 5_000)
    }

    /**
     * Launches the payment of an order that offers no payment methods with nobody signed in: the
     * login SDK opens at once and the user cancels it, which leads to the login onboarding; its
     * login button opens the login SDK again, which signs in [user] with [token]; then Back.
     * Returns what was shown and whether the sheet shows the user's avatar, and the launcher's result.
     */
    fun onboarding(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, token: String, user: PayApiStandInServer.User): Pair<String, YPayResult> {
        server.addUser(token, user)
        val run = PaymentRun(server, config, paymentUrl)
        run.launch()
        run.runUntil(10_000) { run.screen?.javaClass?.simpleName == "AuthFragment" }
        val cancelled = shadowOf(run.payment).nextStartedActivityForResult
        shadowOf(run.payment).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        run.runUntil(10_000) { run.screen?.javaClass?.simpleName == "LoginOnBoardingFragment" }
        logIn(run, R.id.ypayInappLoginButtonLogin, token)
        return backOnTheSheet(run, 10_000)
    }

    /** Taps [button] on the screen shown; the login SDK it opens signs in with [token]. */
    private fun logIn(run: PaymentRun, button: Int, token: String) {
        a_2.signedInToken = token
        try {
            run.screen!!.requireView().findViewById<View>(button)!!.performClick()
            run.runUntil { run.screen?.javaClass?.simpleName == "AuthFragment" }
            // The login SDK's screen answers with the Intent it was started with (the stand-in puts the token on it).
            val login = shadowOf(run.payment).nextStartedActivityForResult
            shadowOf(run.payment).receiveResult(login.intent, Activity.RESULT_OK, login.intent)
        } finally {
            a_2.signedInToken = null
        }
    }

    /** Waits up to [millis] for the sheet to show the signed-in user, then Back: what was shown, whether the avatar is, and the launcher's result. */
    private fun backOnTheSheet(run: PaymentRun, millis: Long): Pair<String, YPayResult> {
        run.runUntil(millis) { run.screen?.javaClass?.simpleName == "InappsPaymentFragment" && run.screen!!.view?.findViewById<View>(R.id.mainScreenAvatar)?.isShown == true }
        val avatar = run.screen?.view?.findViewById<View>(R.id.mainScreenAvatar)?.isShown == true
        val shown = run.shown.joinToString(" > ")
        return "shows $shown; avatar shown: $avatar; closed after ${run.closeWithBack(3)} Back" to run.answerHost()
    }

    /** Opens the payment with the locale and theme overlays on its Intent; returns the locale and night mode its screens get. */
    fun openWithOverlays(server: PayApiStandInServer, config: YPayConfig, paymentUrl: String, locale: String, theme: String): String {
        val run = PaymentRun(server, config, paymentUrl)
        val payment = run.launch(extras = mapOf("locale_overlay" to locale, "theme_overlay" to theme))
        run.runUntil { run.screen?.javaClass?.simpleName == "InappsPaymentFragment" }
        val configuration = run.screen!!.requireContext().resources.configuration
        val night = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        payment.finish()
        run.answerHost()
        return "locale ${configuration.locales[0].language}, night mode: $night"
    }
}
