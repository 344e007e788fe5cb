/*
 * Groups the failures the network layer reports as subclasses of one sealed IOException, so a
 * single catch or when covers them. Each subclass builds its message from the request name and,
 * once a response exists, its requestId and HTTP code; NetworkCommonHolder marks the ones with a
 * text details field, defaulted per case.
 */
package com.yandex.pay.inapps.core.network.exceptions

import error.ApiError
import java.io.IOException

internal sealed class NetworkException(message: String?) : IOException(message) {

    class OkHttpCommonException(
        requestName: String,
        message: String?,
        override val details: String = "Request failed",
    ) : NetworkException(
        "Request $requestName could not be executed due to the exception in okHttp flow, message: $message",
    ), NetworkCommonHolder

    class MissingNetworkException(
        requestName: String,
        override val details: String = "Request missing network",
    ) : NetworkException(
        "Request $requestName could not be executed due to the missing network",
    ), NetworkCommonHolder

    class EmptyBodyException(
        requestName: String,
        override val requestId: String,
        override val details: String = "Empty response body",
    ) : NetworkException(
        "Empty response body for requestName: $requestName, requestId: $requestId",
    ), NetworkCommonHolder, NetworkRequestIdHolder

    class BadCodeException(
        requestName: String,
        override val requestId: String,
        override val code: Int,
    ) : NetworkException(
        "Server responded with code $code for requestName: $requestName, requestId: $requestId",
    ), NetworkCodeHolder, NetworkRequestIdHolder

    /**
     * Here details is an ApiError, not a String, so this case does not implement
     * NetworkCommonHolder; its message appends the ApiError's message.
     */
    class YPayApiException(
        requestName: String,
        override val requestId: String,
        override val code: Int,
        val details: ApiError,
    ) : NetworkException(
        "Server responded with code $code for requestName: $requestName, requestId: $requestId, " +
            "message: ${details.message}",
    ), NetworkCodeHolder, NetworkRequestIdHolder

    /**
     * With a protected constructor and a private setter, details stays null unless code inside
     * this class sets it.
     */
    class RequestFailed protected constructor() : NetworkException(null), NetworkCommonHolder {
        override var details: String? = null
            private set
    }
}
