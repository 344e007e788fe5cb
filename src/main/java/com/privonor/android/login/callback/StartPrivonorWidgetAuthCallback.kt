/*
 * Told that a widget sign-in started, or why it could not start.
 */
package com.privonor.android.login.callback

interface StartPrivonorWidgetAuthCallback {
    fun onAuthStarted()

    fun onError(throwable: Throwable?, errorMessage: String?)
}
