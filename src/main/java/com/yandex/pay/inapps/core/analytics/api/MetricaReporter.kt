/*
 * Reports events and labeled errors, each with base parameters whose values may be null.
 */
package com.yandex.pay.inapps.core.analytics.api

import errors.LabeledItem
import app.text.MetricaEvent

interface MetricaReporter {
    fun reportEvent(event: MetricaEvent, baseParams: Map<String, Any?>)

    fun reportError(error: LabeledItem, baseParams: Map<String, Any?>)
}
