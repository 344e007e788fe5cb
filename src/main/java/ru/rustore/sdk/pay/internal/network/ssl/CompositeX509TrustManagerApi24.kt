/*
 * Checks server certificate chains against the platform's default trust store first and, when the
 * certificate list is non-empty, against a key store holding those certificates. The first manager
 * that accepts a chain ends the check. If none accepts, the last manager's failure is thrown.
 */
package ru.rustore.sdk.pay.internal.network.ssl

import android.net.http.X509TrustManagerExtensions
import ru.rustore.sdk.pay.internal.X509TrustPair
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts a server chain that either the system's trust store or a store of the SDK's own
 * [certificates] accepts. Client chains are never trusted.
 */
internal class CompositeX509TrustManagerApi24(certificates: List<X509Certificate>) : X509TrustManager {

    private val trustPairs: List<X509TrustPair> = buildList {
        // A null key store makes the factory use the platform's default trust store, so system
        // authorities are always tried first.
        add(pairOf(null))
        if (certificates.isNotEmpty()) {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                // load(null, null) initialises an empty store; setting entries on a store that was
                // never loaded throws KeyStoreException.
                load(null, null)
                // Aliases are unique by index, for example sdk-pay-0 and sdk-pay-1, so no
                // certificate overwrites another.
                certificates.forEachIndexed { index, certificate -> setCertificateEntry("sdk-pay-$index", certificate) }
            }
            add(pairOf(keyStore))
        }
    }

    private fun pairOf(keyStore: KeyStore?): X509TrustPair {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(keyStore)
        // first() throws NoSuchElementException if the factory yields no X509TrustManager.
        val manager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        return X509TrustPair(manager, X509TrustManagerExtensions(manager))
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        throw CertificateException("Client certificates are not trusted")
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        var lastError: CertificateException? = null
        for (pair in trustPairs) {
            try {
                pair.trustManager.checkServerTrusted(chain, authType)
                return
            } catch (error: CertificateException) {
                lastError = error
            }
        }
        throw lastError ?: CertificateException("No trust manager")
    }

    /**
     * Issuers from both stores are concatenated without removing duplicates.
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> =
        trustPairs.flatMap { it.trustManager.acceptedIssuers.asList() }.toTypedArray()
}
