package com.yandex.pay.inapps.core.network.logger

import app.network.request.BaseRequest
import kotlin.time.Duration

internal interface RequestsLogger {
    /**
     * result is the call's outcome, failed or not. duration is supplied by the caller, which does the
     * timing.
     */
    fun logRequest(request: BaseRequest, result: Result<*>, duration: Duration)
}
