package com.yandex.pay.inapps.feature.webview.api

import android.view.View

/**
 * One web view as the screens use it: its view, the page it was last asked to load, loading with
 * extra headers and cookies, and its end.
 */
interface WebViewFacade {
    val view: View

    val url: String?

    fun loadUrl(url: String, headers: Map<String, String>, cookies: List<String>)

    fun destroy()
}
