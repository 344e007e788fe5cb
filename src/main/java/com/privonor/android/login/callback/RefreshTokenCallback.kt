/*
 * Told whether a token refresh succeeded; an error carries a nullable cause and message.
 */
package com.privonor.android.login.callback

interface RefreshTokenCallback {
    fun onSuccess()

    fun onError(throwable: Throwable?, errorMessage: String?)
}
