package com.yandex.pay.inapps.base.data.middleware

import kotlinx.coroutines.Job

internal interface MiddlewareBinder {

    /**
     * Starts the bound work and exposes its job so it can be cancelled or awaited.
     */
    fun bind(): Job

    fun unbind()
}
