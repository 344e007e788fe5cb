package ru.rustore.sdk.pay.internal

import java.net.URL
import javax.net.ssl.HostnameVerifier

internal fun URL.hostnameVerifier(): HostnameVerifier {
    val url = this
    // Accepts only this URL's exact host, compared case-sensitively. The SSL session is not
    // checked.
    return HostnameVerifier { hostname, _ -> hostname == url.host }
}
