/*
 * Holds the outcome of one HTTP call, including the unread response body.
 */
package network

import okhttp3.ResponseBody

internal data class NetworkResponse(
    val requestName: String,
    val requestId: String,
    val responseCode: Int,
    val isSuccessful: Boolean,
    val responseBody: ResponseBody?,
)
