package ru.rustore.sdk.pay.internal

import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import ru.rustore.sdk.pay.R

/**
 * The pay sheet's navigation for view models, which outlive the sheet's host: the host attaches
 * itself while it is shown. Calls may come from any thread (a WebView's bridge); they run on the
 * main thread.
 */
internal class PayNavigator {
    @Volatile
    var host: PaySheetActivity? = null

    private val main = Handler(Looper.getMainLooper())

    /** Back to the previous screen of the sheet. */
    fun back() {
        main.post { host?.supportFragmentManager?.popBackStack() }
    }

    /** The outcome's screen replaces the sheet's current one; it hands the outcome on when closed. */
    fun showResult(result: PurchaseResult) {
        main.post {
            val navigator = host?.navigator ?: return@post
            val fragment = PurchaseResultFragment()
            fragment.arguments = bundleOf("purchaseResult" to result)
            navigator.replaceFragment(fragment) { transaction ->
                navigator.prepareTransaction(transaction)
                transaction.replace(R.id.pay_container, fragment, PurchaseResultFragment::class.java.simpleName)
            }
        }
    }

    /** Closes the sheet. */
    fun close() {
        main.post { host?.finish() }
    }
}
