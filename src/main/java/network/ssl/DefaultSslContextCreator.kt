package network.ssl

import com.yandex.pay.inapps.core.network.ssl.SSLContextCreator
import okhttp3.OkHttpClient

/**
 * Default implementation of [SSLContextCreator] that doesn't modify anything.
 */
class DefaultSslContextCreator : SSLContextCreator {
    /**
     * Returns the given builder unchanged, so OkHttp keeps its own TLS setup.
     */
    override fun configure(
        httpBuilder: OkHttpClient.Builder
    ) = httpBuilder
}
