/*
 * Supplies the WebView payment config and the retry policy, and defines the sync states Loading,
 * Failed, Synced and Stale as one sealed set.
 */
package com.yandex.pay.inapps.core.remoteconfig

import app.webview2.RetryPolicy
import app.webview2.WebViewPaymentConfig

internal interface RemoteConfig {

    fun getConfig(): WebViewPaymentConfig

    val retryPolicyConfig: RetryPolicy

    sealed interface SyncState {
        object Loading : SyncState
        object Failed : SyncState
        object Synced : SyncState {
            private val ENABLED = true
        }
        object Stale : SyncState {
            private val ENABLED = true
        }
    }
}
