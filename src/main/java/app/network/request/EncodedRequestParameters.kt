/*
 * Holds the query parameters and an optional OkHttp body for one request.
 */
package app.network.request

import okhttp3.RequestBody

data class EncodedRequestParameters(
    val parameters: Map<String, String> = emptyMap(),
    val body: RequestBody? = null,
)
