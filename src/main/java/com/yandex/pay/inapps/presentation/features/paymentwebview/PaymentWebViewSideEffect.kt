package com.yandex.pay.inapps.presentation.features.paymentwebview

import app.webview2.WebViewPaymentConfig
import com.yandex.pay.inapps.feature.webview.api.WebViewFacade

/**
 * What the payment web view's screen does: load the payment page in the facade, open a link
 * outside, reload the page.
 */
internal sealed interface PaymentWebViewSideEffect {
    data class LoadTargetUrl(
        val webViewFacade: WebViewFacade,
        val config: WebViewPaymentConfig,
        val paymentUrl: String,
        val paymentUrlWithParameters: String,
        val urlWhitelist: Map<String, String>,
        val redirectSchemes: List<String>,
    ) : PaymentWebViewSideEffect

    data class OpenExternalUrl(val url: String) : PaymentWebViewSideEffect

    object ReloadPage : PaymentWebViewSideEffect
}
