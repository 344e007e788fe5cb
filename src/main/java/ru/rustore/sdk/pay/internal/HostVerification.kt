package ru.rustore.sdk.pay.internal

import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

internal fun URL.hostnameVerifier(): HostnameVerifier {
    val url = this
    // Accepts only this URL's exact host, compared case-sensitively. The SSL session is also
    // checked with the default verifier.
    return HostnameVerifier { hostname, session ->
        hostname == url.host && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
