package com.yandex.pay.inapps.core.network.logger

import app.network.request.BaseRequest

internal interface RequestsLogger {
    /**
     * responseResult may be null. requestDuration is supplied by the caller, which does the
     * timing.
     */
    fun logRequest(request: BaseRequest, responseResult: Any?, requestDuration: Long)
}
