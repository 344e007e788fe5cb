/*
 * Settings for one polling run: retry interval, total time limit and missing-network handling.
 */
package network.polling

import com.yandex.pay.inapps.core.network.polling.MissingNetworkPolicy
import kotlin.time.Duration

internal data class PollingOptions(
    val nextInterval: Duration,
    val timeout: Duration,
    val missingNetworkPolicy: MissingNetworkPolicy,
)
