package com.yandex.pay.inapps.core.network.exceptions

/**
 * A network failure that carries the server's request id.
 */
sealed interface NetworkRequestIdHolder {
    val requestId: String
}
