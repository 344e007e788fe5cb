package com.yandex.pay.inapps.base.data.middleware

import kotlinx.coroutines.Job

internal interface MiddlewareBinder {

    fun bind()

    /**
     * Exposes the job so the bound work can be cancelled or awaited.
     */
    public val job: Job
}
