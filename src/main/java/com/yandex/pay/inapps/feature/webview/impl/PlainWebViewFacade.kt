package com.yandex.pay.inapps.feature.webview.impl

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView
import com.yandex.pay.inapps.feature.webview.api.WebViewFacade
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider

/**
 * Web views over the platform's [WebView]; cookies are set for the page's URL before it loads.
 */
internal class PlainWebViewFacadeProvider(private val context: Context) : WebViewFacadeProvider {
    override fun getFacade(): WebViewFacade = PlainWebViewFacade(WebView(context))
}

internal class PlainWebViewFacade(private val webView: WebView) : WebViewFacade {

    override val view get() = webView

    override var url: String? = null
        private set

    override fun loadUrl(url: String, headers: Map<String, String>, cookies: List<String>) {
        this.url = url
        cookies.forEach { CookieManager.getInstance().setCookie(url, it) }
        webView.loadUrl(url, headers)
    }

    override fun destroy() {
        webView.destroy()
    }
}
