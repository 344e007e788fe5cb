/*
 * Wraps one platform WebView that exists only after init runs. Reading view or calling loadUrl
 * before init throws, because webView is lateinit. url and destroy check for initialization first,
 * so they are harmless at any time. The provider below returns a new facade on each call.
 */
package com.yandex.pay.inapps.feature.webview.impl

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yandex.pay.inapps.feature.webview.api.WebViewFacade
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider
import com.yandex.pay.inapps.feature.webview.api.postmessages.PayJavascriptInterface
import javax.inject.Inject

/**
 * A platform [WebView] with JavaScript and DOM storage on; pages open inside it, not in a browser.
 */
internal class WebViewFacadeImpl : WebViewFacade {

    private lateinit var webView: WebView

    override val view: View
        get() = webView

    /**
     * Before init this returns null instead of throwing; after init it is whatever the WebView
     * reports.
     */
    override val url: String?
        get() = if (::webView.isInitialized) webView.url else null

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun init(context: Context, javaScriptInterfaces: List<PayJavascriptInterface>) {
        webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            // Interfaces are registered at creation, so they are already in place when the first
            // page is loaded.
            javaScriptInterfaces.forEach { addJavascriptInterface(it, it.interfaceName) }
        }
    }

    override fun loadUrl(url: String, headers: Map<String, String>, cookies: List<String>) {
        // Cookies are set for the page's URL before it is requested.
        val cookieManager = CookieManager.getInstance()
        cookies.forEach { cookieManager.setCookie(url, it) }
        webView.loadUrl(url, headers)
    }

    override fun destroy() {
        // Calling destroy before init does nothing.
        if (::webView.isInitialized) {
            webView.destroy()
        }
    }
}

internal class WebViewFacadeProviderImpl @Inject constructor() : WebViewFacadeProvider {
    /**
     * Each facade starts without a WebView, so the caller must call init on it before using view
     * or loadUrl.
     */
    override suspend fun getFacade(): WebViewFacade = WebViewFacadeImpl()
}
