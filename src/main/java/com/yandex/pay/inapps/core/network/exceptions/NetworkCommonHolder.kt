/*
 * Sealed type for network errors that carry an optional details string.
 */
package com.yandex.pay.inapps.core.network.exceptions

sealed interface NetworkCommonHolder {
    val details: String?
}
