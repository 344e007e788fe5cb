/*
 * Builds the X509 trust manager for a given certificate list by wrapping that list in
 * CompositeX509TrustManagerApi24.
 */
package ru.rustore.sdk.pay.internal

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import ru.rustore.sdk.pay.internal.network.ssl.CompositeX509TrustManagerApi24

internal object CertificateTrustManagers {

    fun createTrustManager(signedCertificates: List<X509Certificate>): X509TrustManager =
        CompositeX509TrustManagerApi24(signedCertificates)
}
