/*
 * Reads the URL, the redirect scheme and host, the allowed parameters and the display options from
 * the launch intent, then shows the page in a web view or hands it to a browser. The web view
 * reports its loading to NavigationEventManager and catches the redirect itself. For a browser,
 * tabLaunchPending is set before launch and becomes externalPageOpened at onPause; the redirect
 * then arrives through onNewIntent. Each exit goes through close, which sets the result once,
 * fires the registered closed callback and finishes.
 */
package com.privonor.android.payments.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import com.privonor.android.payments.XPayments
import com.privonor.android.payments.caching.PayStationCache
import com.privonor.android.payments.ui.utils.BrowserUtils
import com.privonor.android.payments.ui.utils.NavigationEvent
import com.privonor.android.payments.ui.utils.NavigationEventManager

/**
 * Shows the pay station page (in a web view, a Custom Tab, a trusted web activity or the system
 * browser) and closes with an [XPayments.Result] once the page redirects back to the app, or as
 * cancelled when the user leaves it.
 */
class ActivityPayStation : Activity() {
    private lateinit var redirectScheme: String
    private lateinit var redirectHost: String
    private var allowedParams: List<String> = emptyList()
    /**
     * Saved in the instance state, so a recreated activity still knows a browser was launched and
     * does not launch it again.
     */
    private var externalPageOpened = false
    /**
     * Makes close run only once, even when a redirect, onResume and a back press all try to close
     * the screen.
     */
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        // These fallbacks match the defaults IntentBuilder uses, so an intent without these extras
        // still expects the default redirect.
        redirectScheme = extras.getString(EXTRA_REDIRECT_SCHEME) ?: XPayments.DEFAULT_REDIRECT_SCHEME
        redirectHost = extras.getString(EXTRA_REDIRECT_HOST) ?: XPayments.defaultRedirectHost(this)
        allowedParams = extras.getStringArrayList(EXTRA_ALLOWED_PARAMS).orEmpty()
        extras.getString(EXTRA_ORIENTATION_LOCK)?.let {
            // valueOf throws on a name that is not a constant, so the extra must hold an exact
            // enum name.
            requestedOrientation = ActivityOrientationLock.valueOf(it).requestedOrientation
        }
        externalPageOpened = savedInstanceState?.getBoolean(STATE_EXTERNAL_OPENED) ?: false

        val url = extras.getString(EXTRA_URL)
        if (url == null) {
            // Without a URL there is nothing to show. UNKNOWN maps to RESULT_OK in close, not
            // RESULT_CANCELED.
            close(XPayments.Result(XPayments.Status.UNKNOWN, null), null, false)
            return
        }
        val type = extras.getString(EXTRA_ACTIVITY_TYPE)?.let { ActivityType.valueOf(it) } ?: ActivityType.WEB_VIEW
        // Forcing the system browser overrides the type. The web view is rebuilt on every create
        // because its page is not kept. Browser launches happen only on the first create, so a
        // rotation does not open a second tab.
        when {
            extras.getBoolean(EXTRA_FORCE_SYSTEM_BROWSER) -> {
                if (savedInstanceState == null) openInSystemBrowser(Uri.parse(url))
            }
            type == ActivityType.WEB_VIEW -> openInWebView(url)
            savedInstanceState == null -> openInBrowserTab(Uri.parse(url), type)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_EXTERNAL_OPENED, externalPageOpened)
    }

    /**
     * The redirect from a browser tab arrives here through the app's redirect activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data
        if (data != null && isRedirect(data)) {
            close(resultOf(data), filterRedirect(data), false)
        }
    }

    /**
     * Coming back to this screen after a tab or browser was opened, without a redirect, means
     * the user closed the page.
     */
    override fun onResume() {
        super.onResume()
        // On the first resume after launch this is still false, because onPause has not yet
        // converted tabLaunchPending. Only a resume after the browser has covered this screen
        // closes it as cancelled.
        if (externalPageOpened && !finished) {
            NavigationEventManager.dispatch(NavigationEvent.LoadingAborted(null))
            close(XPayments.Result(XPayments.Status.CANCELLED, null), null, true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (tabLaunchPending) {
            tabLaunchPending = false
            externalPageOpened = true
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called; close sets the result and then finishes itself.
        close(XPayments.Result(XPayments.Status.CANCELLED, null), null, true)
    }

    /**
     * Set just before a tab or browser launch, so a pause without a launch is not mistaken for
     * one.
     */
    private var tabLaunchPending = false

    private fun openInWebView(url: String) {
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Both overloads route to handleNavigation; older platforms call the string version.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleNavigation(request.url)

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                handleNavigation(Uri.parse(url))

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                NavigationEventManager.dispatch(NavigationEvent.LoadingStarted(url))
            }

            override fun onPageFinished(view: WebView, url: String?) {
                NavigationEventManager.dispatch(NavigationEvent.LoadingFinished(url))
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of subresources such as images are ignored; only the page itself counts
                // as a failed load.
                if (request.isForMainFrame) {
                    NavigationEventManager.dispatch(NavigationEvent.LoadingFailed(request.url.toString()))
                }
            }
        }
        setContentView(webView)
        webView.loadUrl(url)
    }

    /**
     * True when the web view must not load [uri] itself: the redirect back to the app closes the
     * screen, and links of other schemes go to the app that handles them.
     */
    fun handleNavigation(uri: Uri): Boolean {
        if (isRedirect(uri)) {
            close(resultOf(uri), filterRedirect(uri), false)
            return true
        }
        // Non-web links, such as mailto:, are handed to the system. Returning true even when no
        // app takes them keeps the web view from trying to load them.
        if (uri.scheme != "http" && uri.scheme != "https") {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                // No app takes the link; the page stays as it is.
            }
            return true
        }
        // False lets the web view load http and https pages itself.
        return false
    }

    private fun openInBrowserTab(uri: Uri, type: ActivityType) {
        // The session is null until the browser has connected, or when no browser offers one.
        val holder = PayStationCache.getInstance(this).getCachedSession()
        val provider = BrowserUtils.findProvider(this, type)
        if (provider == null) {
            // When no browser qualifies, the page falls back to a web view inside this activity.
            openInWebView(uri.toString())
            return
        }
        tabLaunchPending = true
        // A trusted web activity is launched only with a warm session that belongs to the chosen
        // browser; otherwise the page opens in a Custom Tab.
        if (type == ActivityType.TRUSTED_WEB_ACTIVITY && holder != null && holder.packageName == provider) {
            showSplash()
            TrustedWebActivityIntentBuilder(uri).build(holder.session).launchTrustedWebActivity(this)
            return
        }
        val builder = if (holder != null && holder.packageName == provider) {
            CustomTabsIntent.Builder(holder.session)
        } else {
            CustomTabsIntent.Builder()
        }
        val tab = builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF).build()
        // Pins the tab to the chosen provider instead of whichever browser the system would pick.
        tab.intent.setPackage(provider)
        tab.launchUrl(this, uri)
    }

    private fun showSplash() {
        val extras = intent.extras ?: return
        val view = ImageView(this)
        view.scaleType = ImageView.ScaleType.CENTER
        when {
            // A drawable id takes precedence over a file path; with neither, no splash content is
            // set.
            extras.containsKey(EXTRA_TWA_IMAGE_ID) -> view.setImageResource(extras.getInt(EXTRA_TWA_IMAGE_ID))
            extras.containsKey(EXTRA_TWA_IMAGE_PATH) -> view.setImageURI(Uri.parse(extras.getString(EXTRA_TWA_IMAGE_PATH)))
            else -> return
        }
        setContentView(view)
    }

    private fun openInSystemBrowser(uri: Uri) {
        try {
            tabLaunchPending = true
            startActivity(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE))
        } catch (e: ActivityNotFoundException) {
            // Cleared so that the pause from a failed launch does not count as an opened page.
            tabLaunchPending = false
            NavigationEventManager.dispatch(NavigationEvent.LoadingFailed(uri.toString()))
            close(XPayments.Result(XPayments.Status.UNKNOWN, null), null, false)
        }
    }

    private fun isRedirect(uri: Uri): Boolean =
        redirectScheme.equals(uri.scheme, ignoreCase = true) && redirectHost.equals(uri.host, ignoreCase = true)

    /**
     * For example, ?status=done&invoice_id=42 gives COMPLETED with invoice "42"; a missing status
     * gives UNKNOWN.
     */
    private fun resultOf(uri: Uri): XPayments.Result =
        XPayments.Result(
            XPayments.Status.fromRedirectStatus(uri.getQueryParameter("status")),
            uri.getQueryParameter("invoice_id")
        )

    /**
     * The redirect with only the pay station's own parameters and the allowed custom ones.
     */
    private fun filterRedirect(uri: Uri): Uri {
        // For example, with allowedParams [ref], ?status=done&invoice_id=7&foo=1&ref=a keeps
        // status, invoice_id and ref and drops foo. Repeated values of a kept name are all copied.
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames) {
            if (name in OWN_PARAMS || name in allowedParams) {
                uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
            }
        }
        return builder.build()
    }

    private fun close(result: XPayments.Result, redirect: Uri?, isManually: Boolean) {
        if (finished) return
        finished = true
        // Only CANCELLED maps to RESULT_CANCELED; COMPLETED and UNKNOWN both return RESULT_OK,
        // with the status carried in the intent.
        setResult(if (result.status == XPayments.Status.CANCELLED) RESULT_CANCELED else RESULT_OK, result.toResultIntent(redirect))
        // The key is the access token string. The callback is removed when it fires, so it runs at
        // most once per registration.
        XPayments.notifyClosed(intent.getStringExtra(EXTRA_CLOSED_CALLBACK), isManually)
        finish()
    }

    companion object {
        const val EXTRA_URL = "com.privonor.android.payments.URL"
        const val EXTRA_REDIRECT_SCHEME = "com.privonor.android.payments.REDIRECT_SCHEME"
        const val EXTRA_REDIRECT_HOST = "com.privonor.android.payments.REDIRECT_HOST"
        const val EXTRA_FORCE_SYSTEM_BROWSER = "com.privonor.android.payments.FORCE_SYSTEM_BROWSER"
        const val EXTRA_ALLOWED_PARAMS = "com.privonor.android.payments.ALLOWED_PARAMS"
        const val EXTRA_ACTIVITY_TYPE = "com.privonor.android.payments.ACTIVITY_TYPE"
        const val EXTRA_ORIENTATION_LOCK = "com.privonor.android.payments.ORIENTATION_LOCK"
        const val EXTRA_TWA_IMAGE_ID = "com.privonor.android.payments.TWA_IMAGE_ID"
        const val EXTRA_TWA_IMAGE_PATH = "com.privonor.android.payments.TWA_IMAGE_PATH"
        /**
         * Holds the access token string under which XPayments stored the closed callback.
         */
        const val EXTRA_CLOSED_CALLBACK = "com.privonor.android.payments.CLOSED_CALLBACK"
        private const val STATE_EXTERNAL_OPENED = "external_opened"
        /**
         * The pay station's own result parameters, always kept by filterRedirect whatever
         * allowedParams says.
         */
        private val OWN_PARAMS = setOf("invoice_id", "status")
    }
}
