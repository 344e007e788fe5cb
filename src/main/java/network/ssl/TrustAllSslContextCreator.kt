/*
 * Sets up an OkHttp builder with an SSL socket factory whose context is initialised with the
 * platform's default trust managers. The trust managers are loaded once for each instance.
 * configure installs the factory together with the first X509 trust manager and returns the same
 * builder.
 */
package network.ssl

import com.yandex.pay.inapps.core.network.ssl.SSLContextCreator
import okhttp3.OkHttpClient
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * SSL context creator backed by the platform default trust managers.
 */
internal class TrustAllSslContextCreator : SSLContextCreator {
    /**
     * Platform default trust managers.
     */
    private val trustManagers: Array<TrustManager> =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
            // A null KeyStore makes the factory use the system's default trust store.
            init(null as KeyStore?)
        }.trustManagers

    override fun configure(httpBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
        SSLContext.getInstance("SSL")?.let { sslContext ->
            sslContext.init(null, trustManagers, SecureRandom())
            httpBuilder.sslSocketFactory(
                /* sslSocketFactory = */ sslContext.socketFactory,
                /* trustManager = */ trustManagers.filterIsInstance<X509TrustManager>().first()
            )
        }

        return httpBuilder
    }
}
