package com.yandex.pay.inapps.base.data.channels.snackbar

import kotlinx.coroutines.flow.SharedFlow

public interface SnackbarDataObserver {

    /**
     * Star-projected, so collectors receive Any? and must cast each event.
     */
    public val events: SharedFlow<*>
}
