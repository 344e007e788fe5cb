/*
 * Exposes snackbar events as a SharedFlow, so each active collector receives every event emitted
 * while it collects.
 */
package com.yandex.pay.inapps.base.data.channels.snackbar

import kotlinx.coroutines.flow.SharedFlow

internal interface SnackbarDataObserver {

    val events: SharedFlow<SnackbarEvent>
}
