package com.yandex.pay.inapps.core.network.ssl

import okhttp3.OkHttpClient

/**
 * SSL Context factory
 */
internal interface SSLContextCreator {
    /**
     * Configure OkHttpClient.Builder with SSL Context
     */
    fun configure(
        httpBuilder: OkHttpClient.Builder
    ): OkHttpClient.Builder
}
