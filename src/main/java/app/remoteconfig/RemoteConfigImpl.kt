/*
 * Holds the remote settings for the payment web view and the retry policy, fetched once on
 * construction in the IO scope. fetchConfig times the request and reports its duration and
 * outcome. On success it stores the data and marks the state Synced, otherwise Stale. Until a
 * fetch succeeds, getConfig and retryPolicyConfig fall back to built-in defaults, so neither
 * getter waits on the network.
 */
package app.remoteconfig

import app.webview2.RetryPolicy
import app.webview2.WebViewPaymentConfig
import com.yandex.pay.inapps.core.remoteconfig.RemoteConfig
import com.yandex.pay.inapps.core.remoteconfig.RemoteConfig.SyncState
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import com.yandex.pay.inapps.data.remoteconfig.RemoteConfigProvider
import com.yandex.pay.inapps.data.remoteconfig.metrica.RemoteConfigReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import remoteconfig.RemoteConfigData
import util.DebugLogger

internal class RemoteConfigImpl(
    remoteConfigDependencies: SessionState,
    private val coroutineScopes: CoroutineScopes,
    private val configProvider: RemoteConfigProvider,
    private val metricaReporter: RemoteConfigReporter,
) : RemoteConfig {

    private val cache = MutableStateFlow<SyncState>(SyncState.Loading)

    /**
     * Volatile because the IO coroutine writes it while the getters may read it on other threads.
     */
    @Volatile
    private var cachedConfig: RemoteConfigData? = null

    init {
        fetchConfig(remoteConfigDependencies.configUrl)
    }

    /**
     * Each call rebuilds the config from the current snapshot, and every missing field takes its
     * default; for example, before a sync forceWebViewPayment is false.
     */
    override fun getConfig(): WebViewPaymentConfig =
        with(cachedConfig?.webViewPaymentData) {
            WebViewPaymentConfig(
                forceWebViewPayment = this?.forceWebViewPayment ?: false,
                webViewUserAgent = this?.webViewUserAgent ?: "PaySDK",
                webViewClientID = this?.webViewClientID ?: "com.yandex.paysdk.redirect.client.id",
                webViewContractVersion = this?.webViewContractVersion ?: "1.0.0",
            )
        }

    override val retryPolicyConfig: RetryPolicy
        get() = with(cachedConfig?.retriesData) {
            // Example: with no retries data the policy is 3 retries with a 500 ms timeout.
            val timeoutMs = this?.timeoutMs ?: 500L
            val retriesCount = this?.retriesCount ?: 3
            RetryPolicy(retriesCount = retriesCount, timeoutMs = timeoutMs)
        }

    private fun logConfig(config: RemoteConfigData) {
        DebugLogger.debug("RemoteConfig", "Current config (fetched): $config")
    }

    private fun fetchConfig(endpoint: String) {
        coroutineScopes.ioScope.launch {
            cache.value = SyncState.Loading
            val start = System.currentTimeMillis()
            val config = configProvider.fetchConfig(endpoint)
            val end = System.currentTimeMillis()
            // Reports elapsed milliseconds and whether a config came back; for example, 1200 and
            // false for a failed fetch that took 1.2 seconds.
            metricaReporter.report(end - start, config != null)

            if (config != null) {
                // Stored before Synced is published, so a reader that sees Synced also sees the
                // new config.
                cachedConfig = config
                cache.value = SyncState.Synced
                logConfig(config)
            } else {
                cache.value = SyncState.Stale
            }
        }
    }

    companion object
}
