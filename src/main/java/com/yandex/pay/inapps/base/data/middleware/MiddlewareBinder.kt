package com.yandex.pay.inapps.base.data.middleware

import kotlinx.coroutines.Job

internal interface MiddlewareBinder {

    /**
     * Starts the bound work once and returns its job, so it can be awaited.
     */
    fun bind(): Job

    /**
     * Cancels the bound work.
     */
    fun unbind()
}
