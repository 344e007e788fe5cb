package com.yandex.pay.inapps.core.network.common

import app.network.request.BaseRequest

internal interface Network {

    /**
     * This is the single entry point for any BaseRequest. The raw response comes back unread, and
     * whoever reads its body must close it.
     */
    suspend fun execute(request: BaseRequest): okhttp3.Response
}
