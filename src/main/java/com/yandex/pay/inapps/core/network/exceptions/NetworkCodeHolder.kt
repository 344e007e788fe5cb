package com.yandex.pay.inapps.core.network.exceptions

/**
 * A network failure that carries the HTTP status code.
 */
sealed interface NetworkCodeHolder {
    val code: Int
}
