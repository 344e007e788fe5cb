package ru.rustore.sdk.pay.internal

import android.webkit.WebResourceRequest

/** Tells whether a WebView request is the one for the page it was opened with. */
internal class RequestMatcher {
    fun matchesOriginalUrl(receivedRequest: WebResourceRequest, originalUrl: String): Boolean =
        receivedRequest.url.toString() == originalUrl
}
