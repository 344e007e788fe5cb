package com.yandex.pay.inapps.core.utils.coroutines

import kotlinx.coroutines.CoroutineScope

/**
 * App CoroutineScopes provider
 */
internal interface CoroutineScopes {
    /**
     * Main-thread scope for UI work; ioScope serves blocking calls.
     */
    val mainScope: CoroutineScope

    val ioScope: CoroutineScope
}
