/*
 * On every SSL error, reports cancellation to the callback rather than proceeding, whatever the
 * error type.
 */
package com.yandex.pay.inapps

import android.content.Context
import android.net.http.SslError

import com.yandex.pay.inapps.feature.webview.impl.NucErrorHandler

public class NucErrorHandlerImpl(context: Context) : NucErrorHandler(context) {

    override fun handleSslError(error: SslError, callback: Callback) {
        callback.onCancelled()
    }
}
