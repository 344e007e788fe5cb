package com.privonor.android.login.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the login widget page and closes with the redirect (carrying the code and state) as its
 * result data once the widget sends the user back; cancelled when the user leaves.
 */
class ActivityLoginWidget : Activity() {
    private lateinit var redirectUri: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        redirectUri = Uri.parse(intent.getStringExtra(EXTRA_REDIRECT_URI) ?: "")
        if (url == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleNavigation(request.url)

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                handleNavigation(Uri.parse(url))
        }
        setContentView(webView)
        webView.loadUrl(url)
    }

    /**
     * True (and the screen closes) when [uri] is the redirect back from the widget.
     */
    fun handleNavigation(uri: Uri): Boolean {
        if (uri.scheme == redirectUri.scheme && uri.host == redirectUri.host && uri.path == redirectUri.path) {
            setResult(RESULT_OK, Intent().setData(uri))
            finish()
            return true
        }
        return false
    }

    companion object {
        const val EXTRA_URL = "com.privonor.android.login.URL"
        const val EXTRA_REDIRECT_URI = "com.privonor.android.login.REDIRECT_URI"
    }
}
