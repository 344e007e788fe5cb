/*
 * Tells polling, when the network is missing, to resume after nextInterval or stop.
 */
package com.yandex.pay.inapps.core.network.polling

import kotlin.time.Duration

internal sealed interface MissingNetworkPolicy {
    data class ResumePolling(val nextInterval: Duration) : MissingNetworkPolicy
    object Stop : MissingNetworkPolicy
}
