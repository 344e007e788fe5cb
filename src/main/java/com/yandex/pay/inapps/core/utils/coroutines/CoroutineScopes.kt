package com.yandex.pay.inapps.core.utils.coroutines

import kotlinx.coroutines.CoroutineScope

/**
 * App CoroutineScopes provider
 */
internal interface CoroutineScopes {
    /**
     * Main-thread scope for UI work; getIoScope serves blocking calls.
     */
    fun getMainScope(): CoroutineScope

    fun getIoScope(): CoroutineScope
}
