package com.yandex.pay.inapps.base.presentation.activity.insets

import window.insets.BaseWindowInsetsHandler

/**
 * Gives access to the window insets handler.
 */
internal interface InsetsOwner {
    /**
     * Read-only; implementors decide whether repeated reads return the same handler.
     */
    val insets: BaseWindowInsetsHandler
}
