package com.yandex.pay.inapps.core.network.common

import app.network.request.BaseRequest

internal interface Network {

    /**
     * This is the single entry point for any BaseRequest. The untyped result has to be cast by the
     * caller.
     */
    suspend fun execute(request: BaseRequest): okhttp3.Response
}
