/*
 * Told how a widget sign-in ended: success, cancellation, or an error.
 */
package com.privonor.android.login.callback

interface FinishPrivonorWidgetAuthCallback {
    fun onAuthSuccess()

    fun onAuthCancelled()

    fun onAuthError(throwable: Throwable?, errorMessage: String?)
}
