/*
 * Pairs a request URL with its response code and body text.
 */
package ru.rustore.sdk.pay.internal

import java.net.URL

internal data class NetworkRequestResult(
    val requestUrl: URL,
    val responseCode: Int,
    val responseBody: String
)
