package ru.rustore.sdk.pay.internal

import android.webkit.JavascriptInterface

/**
 * The security check page's way to the app: added to the WebView as "Android", its page calls
 * `Android.success()`, `Android.error(message)` and `Android.close()`. Calls arrive on a WebView
 * background thread.
 */
internal class JavascriptBridge(
    private val successPassingCallback: () -> Unit,
    private val errorCallback: () -> Unit,
    private val errorObtainedCallback: (String) -> Unit,
) {
    @JavascriptInterface
    fun success() = successPassingCallback()

    @JavascriptInterface
    fun close() = errorCallback()

    @JavascriptInterface
    fun error(message: String) = errorObtainedCallback(message)
}
