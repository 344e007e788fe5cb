package ru.rustore.sdk.pay.internal

import android.os.Handler
import android.os.Looper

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

    /** Closes the sheet. */
    fun close() {
        main.post { host?.finish() }
    }
}
