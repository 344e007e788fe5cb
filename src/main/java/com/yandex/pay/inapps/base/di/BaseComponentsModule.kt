/*
 * Supplies the app-scoped coroutine and reporting objects for BaseComponent. Dispatchers feed the
 * scopes, and both feed the store config. One LogMetricaReporter instance is created and then
 * exposed under three types: as MetricaReporter, as MetricaUidProvider, and wrapped by
 * LogRumReporter as RumReporter.
 */
package com.yandex.pay.inapps.base.di

import app.scope.AppCoroutineDispatchers
import app.scope.AppCoroutineScopes
import com.yandex.pay.inapps.core.analytics.api.MetricaReporter
import com.yandex.pay.inapps.core.analytics.api.MetricaUidProvider
import com.yandex.pay.inapps.core.analytics.api.RumReporter
import com.yandex.pay.inapps.core.di.scopes.AppScope
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import dagger.Module
import dagger.Provides
import metrica.LogMetricaReporter
import metrica.LogRumReporter
import store.CoroutineStoreConfig

/**
 * The app-wide singletons of [BaseComponent]: dispatchers, scopes, the store config and the
 * reporters; the analytics reporter also takes the uid.
 */
@Module
internal interface BaseComponentsModule {

    /**
     * Concrete providers sit in the companion because the module is an interface, which cannot
     * hold method bodies Dagger can call directly.
     */
    companion object {
        @Provides
        @AppScope
        @JvmStatic
        fun provideDispatchers(): CoroutineDispatchers = AppCoroutineDispatchers()

        @Provides
        @AppScope
        @JvmStatic
        fun provideScopes(dispatchers: CoroutineDispatchers): CoroutineScopes = AppCoroutineScopes(dispatchers)

        @Provides
        @AppScope
        @JvmStatic
        fun provideStoreConfig(scopes: CoroutineScopes, dispatchers: CoroutineDispatchers): StoreConfig =
            CoroutineStoreConfig(scopes, dispatchers)

        @Provides
        @AppScope
        @JvmStatic
        fun provideMetricaReporter(): LogMetricaReporter = LogMetricaReporter()

        /**
         * Left unscoped, but it returns the scoped LogMetricaReporter, so every MetricaReporter
         * request still yields the same instance.
         */
        @Provides
        @JvmStatic
        fun bindMetricaReporter(reporter: LogMetricaReporter): MetricaReporter = reporter

        /**
         * Same pattern as the binding above, so the uid provider and the metrica reporter are one
         * object.
         */
        @Provides
        @JvmStatic
        fun bindMetricaUidProvider(reporter: LogMetricaReporter): MetricaUidProvider = reporter

        @Provides
        @AppScope
        @JvmStatic
        fun provideRumReporter(reporter: LogMetricaReporter): RumReporter = LogRumReporter(reporter)
    }
}
