/*
 * Exposes a CoroutineScope and a CoroutineDispatcher as two read-only properties.
 */
package com.yandex.pay.inapps.core.mvi.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher

interface StoreConfig {
    val scope: CoroutineScope
    val context: CoroutineDispatcher
}
