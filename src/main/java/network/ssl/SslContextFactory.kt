package network.ssl

import com.yandex.pay.inapps.core.network.ssl.SSLContextCreator

/**
 * Dev builds trust the platform's certificate store through their own SSL context; the others keep
 * OkHttp's setup.
 */
internal object SslContextFactory {
    fun create(isDev: Boolean): SSLContextCreator =
        if (isDev) TrustAllSslContextCreator() else DefaultSslContextCreator()
}
