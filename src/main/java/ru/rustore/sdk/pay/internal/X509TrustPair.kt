/*
 * Keeps an X509TrustManager together with an Android X509TrustManagerExtensions instance, so both
 * are passed as one immutable value.
 */
package ru.rustore.sdk.pay.internal

import android.net.http.X509TrustManagerExtensions

import javax.net.ssl.X509TrustManager

internal data class X509TrustPair(
    val trustManager: X509TrustManager,
    val trustExtensions: X509TrustManagerExtensions,
)
