package com.yandex.pay.inapps.core.utils.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/**
 * App CoroutineDispatchers provider
 */
internal interface CoroutineDispatchers {
    /**
     * [CoroutineDispatcher] for IO operations
     */
    val io: CoroutineDispatcher

    /**
     * [CoroutineDispatcher] for Default operations
     */
    val default: CoroutineDispatcher

    /**
     * [CoroutineDispatcher] for Main dispatchers
     */
    val main: CoroutineDispatcher
}
