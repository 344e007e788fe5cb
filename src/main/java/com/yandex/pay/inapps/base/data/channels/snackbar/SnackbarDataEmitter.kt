/*
 * Contract for pushing snackbar events, either as a full SnackbarEvent or as just a title resource
 * id.
 */
package com.yandex.pay.inapps.base.data.channels.snackbar

internal interface SnackbarDataEmitter {

    fun emit(snackbarEvent: SnackbarEvent)

    fun emitTitle(
        titleRes: Int
    )
}
