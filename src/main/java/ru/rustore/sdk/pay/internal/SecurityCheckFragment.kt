/*
 * Shows a security check page in a WebView and passes its outcome to a CaptchaViewModel. The view
 * model is built from a Url passed in the fragment arguments under "securityCheckUrl".
 * onViewCreated subscribes to the view model's state and loads the page each time a state arrives.
 * Page JavaScript calls back through a bridge exposed as "Android", and load errors of the page
 * itself are reported to the view model. WebView state is saved into the outgoing bundle and
 * restored after loading, and onDestroyView releases the subscription and the WebView.
 */
package ru.rustore.sdk.pay.internal

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

internal class SecurityCheckFragment : Fragment(R.layout.sdk_pay_security_check_fragment) {

    companion object {
        private const val DEFAULT_VALUE = 0

        /**
         * While the user presses or drags inside the WebView, the parent is kept from intercepting
         * touches, so scrolling goes to the page; on release the parent may intercept again.
         * Returning false leaves the event to the WebView itself.
         */
        private fun handleWebViewTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            return false
        }
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null outside the view's
     * lifetime; the safe calls depend on this.
     */
    private var webView: WebView? = null

    private var stateSubscription: Disposable? = null

    /**
     * Created lazily on first access. requireNotNull throws if the argument is missing or is not a
     * Url. API 33 and later use the typed getSerializable overload, older versions the deprecated
     * one with a safe cast.
     */
    private val viewModel: CaptchaViewModel by viewModels {
        val url: Url = requireNotNull(
            requireArguments().run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getSerializable("securityCheckUrl", Url::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    getSerializable("securityCheckUrl") as? Url
                }
            }
        )
        SecurityCheckViewModelFactory(
            securityCheckUrl = url,
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadSecurityCheck(
        url: Url,
        savedInstanceState: Bundle?,
    ) {
        webView?.apply {
            val backgroundColorId = requireContext().resolve(
                R.attr.sdk_pay_surface_primary,
                R.color.sdk_pay_surface_primary_light
            )
            val backgroundColor = requireContext().getColor(backgroundColorId)
            setBackgroundColor(backgroundColor)
            val javascriptInterface = JavascriptBridge(
                successPassingCallback = viewModel::handleSuccessPassing,
                errorCallback = viewModel::close,
                errorObtainedCallback = viewModel::handleWebError,
            )
            addJavascriptInterface(javascriptInterface, "Android")
            webViewClient = object : WebViewClient() {

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    e: WebResourceError?
                ) {
                    // Throws if the pay client container was never created, because the request
                    // matcher comes from it.
                    val container = PayServiceContainer.instance
                        ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                            "To get an instance of the RuStorePayClient, you must first initialize it"
                        )
                    val requestMatcher = container.requestMatcher.value
                    // Only errors of the security check page itself are reported
                    if (requestMatcher.matchesOriginalUrl(receivedRequest = request, originalUrl = url.value)) {
                        // If e is null, both the description and the code print as "null".
                        val errorMessage = "Error description: ${e?.description}. Error code: ${e?.errorCode}"
                        viewModel.reportError(
                            RuStorePaymentException.RuStorePaymentCommonException(
                                errorMessage
                            )
                        )
                    }
                }
            }
            settings.javaScriptEnabled = true
            setOnTouchListener(::handleWebViewTouch)
            loadUrl(url.value)

        }

        // Runs after loadUrl on every state emission and uses the bundle from the onViewCreated
        // call that made the subscription.
        savedInstanceState
            ?.getBundle("webViewState")
            ?.let { webView?.restoreState(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops state emissions before the WebView is destroyed and the field is cleared.
        stateSubscription?.dispose()
        webView?.destroy()
        webView = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        // If there is no WebView, an empty bundle is still stored.
        webView?.saveState(bundle)
        outState.putBundle("webViewState", bundle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.security_check_web_view)
        stateSubscription = viewModel.state.observe().subscribe { state ->
            loadSecurityCheck(url = state.securityCheckUrl, savedInstanceState = savedInstanceState)
        }
    }
}
