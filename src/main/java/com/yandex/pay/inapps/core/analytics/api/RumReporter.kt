/*
 * Sets a uid and reports events with base parameters as a suspending call.
 */
package com.yandex.pay.inapps.core.analytics.api

import app.text.MetricaEvent

interface RumReporter {
    fun setUid(uid: String)

    suspend fun reportEvent(
        event: MetricaEvent,
        baseParams: Map<String, Any?>
    )
}
