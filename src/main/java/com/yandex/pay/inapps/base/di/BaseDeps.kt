/*
 * BaseComponent extends this interface, so Dagger implements each getter from the factory-bound
 * context or a BaseComponentsModule provider, letting other code read these objects without seeing
 * the module.
 */
package com.yandex.pay.inapps.base.di

import android.content.Context
import com.yandex.pay.inapps.core.analytics.api.MetricaReporter
import com.yandex.pay.inapps.core.analytics.api.MetricaUidProvider
import com.yandex.pay.inapps.core.analytics.api.RumReporter
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes

/**
 * Defines dependencies exposed by [BaseComponent].
 */
internal interface BaseDeps {
    val context: Context
    val rumReporter: RumReporter
    /**
     * Resolves to the same LogMetricaReporter object as metricaUidProvider.
     */
    val metricaReporter: MetricaReporter
    val storeConfig: StoreConfig
    val metricaUidProvider: MetricaUidProvider
    val dispatchers: CoroutineDispatchers
    val coroutineScopes: CoroutineScopes
}
