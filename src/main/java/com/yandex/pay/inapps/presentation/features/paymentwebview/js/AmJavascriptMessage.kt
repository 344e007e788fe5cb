/*
 * Closed set of messages, so a when over AmJavascriptMessage is exhaustive without an else branch;
 * Retry and Dismiss carry no data and are singletons.
 */
package com.yandex.pay.inapps.presentation.features.paymentwebview.js

import android.net.Uri

sealed interface AmJavascriptMessage {

    data class Error(val reason: Throwable) : AmJavascriptMessage

    data class Ready(val status: Boolean) : AmJavascriptMessage

    data class OpenUrl(
        val url: Uri,
        val isAuthRequired: Boolean,
        val isWebViewClosed: Boolean
    ) : AmJavascriptMessage

    object Retry : AmJavascriptMessage

    object Dismiss : AmJavascriptMessage
}
