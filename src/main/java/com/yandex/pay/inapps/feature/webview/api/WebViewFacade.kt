package com.yandex.pay.inapps.feature.webview.api

import android.content.Context
import android.view.View
import com.yandex.pay.inapps.feature.webview.api.postmessages.PayJavascriptInterface

/**
 * A web view a screen puts into its layout: created by [init], then [view] is added to the screen
 * and pages are opened with [loadUrl]; [destroy] releases it with the screen's view.
 */
interface WebViewFacade {
    val view: View

    /**
     * The page loaded last, or null before the first [loadUrl].
     */
    val url: String?

    fun init(context: Context, javaScriptInterfaces: List<PayJavascriptInterface>)

    fun loadUrl(url: String, headers: Map<String, String>, cookies: List<String>)

    fun destroy()
}
