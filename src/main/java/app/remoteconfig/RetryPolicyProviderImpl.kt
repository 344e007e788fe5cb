/*
 * Exposes the remote config's retry policy, reading it on each access so it reflects fetched
 * values or the defaults.
 */
package app.remoteconfig

import app.webview2.RetryPolicy
import com.yandex.pay.inapps.core.remoteconfig.RemoteConfig
import com.yandex.pay.inapps.data.remoteconfig.RetriesPolicyProvider

internal class RetryPolicyProviderImpl(
    private val remoteConfig: RemoteConfig,
) : RetriesPolicyProvider {

    override val retriesPolicy: RetryPolicy
        get() = remoteConfig.retryPolicyConfig
}
