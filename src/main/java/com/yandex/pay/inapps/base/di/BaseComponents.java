/*
 * Builds one dependency graph from an Android Context and an analytics environment and exposes its
 * objects through the BaseComponent getters. factory() hands out a Factory whose create
 * null-checks both arguments and then runs the constructor, which wires every provider once in
 * initialize. The providers are chained: dispatchers feed scopes, both feed the store config,
 * dispatchers also feed the RUM reporter, and the context feeds the Metrica providers. Each getter
 * except getContext reads a DoubleCheck provider, so its first call builds the object and later
 * calls on this component return that same instance.
 */
package com.yandex.pay.inapps.base.di;

import android.content.Context;

import com.yandex.pay.inapps.core.analytics.api.MetricaReporter;
import com.yandex.pay.inapps.core.analytics.api.MetricaUidProvider;
import com.yandex.pay.inapps.core.analytics.api.RumReporter;
import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes;
import app.scope.AppCoroutineDispatchersFactory;
import app.scope.DispatcherWrapperFactory;
import analytics.PaymentKitAnalyticsEnvironment;
import metrica.MetricaReporterFactory;
import app.config.ApiClientFactory;
import store.StoreConfigFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import dagger.internal.Provider;

public abstract class BaseComponents {

    private static final class BaseComponentImpl implements BaseComponent {

        /**
         * Cached provider passed to the scope, store config and RUM factories, so all of them see
         * the same CoroutineDispatchers object.
         */
        private Provider<CoroutineDispatchers> dispatchers;
        private Provider<CoroutineScopes> scopes;
        /**
         * Uncached factory that builds a new StoreConfig on each get(); getters read only the
         * cached storeConfig below.
         */
        private Provider<StoreConfig> storeConfigFactory;

        private Provider<StoreConfig> storeConfig;

        private Provider<RumReporter> rumReporterFactory;
        private Provider<RumReporter> rumReporter;
        private Provider<Context> contextHolder;
        private Provider metricaReporterSource;
        private Provider<MetricaReporter> metricaReporter;
        private Provider<MetricaUidProvider> metricaUidProvider;

        private final Context context;
        private final BaseComponentImpl self = this;

        /**
         * Order matters: each create call receives the field's current value, so a provider must
         * be assigned before any factory that depends on it is created, or that factory would hold
         * null.
         */
        private void initialize(Context context, PaymentKitAnalyticsEnvironment analyticsEnvironment) {
            dispatchers = DoubleCheck.<CoroutineDispatchers>provider(
                    AppCoroutineDispatchersFactory.create()
            );

            scopes = DoubleCheck.<CoroutineScopes>provider(
                    DispatcherWrapperFactory.create(dispatchers)
            );

            storeConfigFactory = StoreConfigFactory.create(scopes, dispatchers);
            // The first get() builds the StoreConfig from the cached scopes and dispatchers; later
            // calls reuse it.
            storeConfig = DoubleCheck.provider(storeConfigFactory);

            rumReporterFactory = ApiClientFactory.create(dispatchers);
            rumReporter = DoubleCheck.provider(rumReporterFactory);

            // Metrica reporter and UID provider are built from the context passed in, not from
            // analyticsEnvironment.
            contextHolder = InstanceFactory.create(context);
            // The factory reads the context through contextHolder rather than through the context
            // field.
            metricaReporterSource = MetricaReporterFactory.create(contextHolder);
            // Reporter and UID provider are separate singletons built by the same factory.
            metricaReporter = DoubleCheck.provider(metricaReporterSource);
            metricaUidProvider = DoubleCheck.provider(metricaReporterSource);
        }

        /**
         * Private, so instances come only from BaseComponentFactory, which has already rejected
         * null arguments.
         */
        private BaseComponentImpl(
                Context context,
                PaymentKitAnalyticsEnvironment analyticsEnvironment
        ) {
            // Stored before initialize, because getContext returns this field directly rather than
            // going through a provider.
            this.context = context;

            initialize(
                    this.context,
                    analyticsEnvironment
            );
        }

        @Override
        public Context getContext() {
            return this.context;
        }

        @Override
        public RumReporter getRumReporter() {
            // The first call builds the reporter through ApiClientFactory with the shared
            // dispatchers; later calls return the same reporter.
            return this.rumReporter.get();
        }

        @Override
        public MetricaUidProvider getMetricaUidProvider() {
            return this.metricaUidProvider.get();
        }

        @Override
        public CoroutineDispatchers getDispatchers() {
            return this.dispatchers.get();
        }

        @Override
        public CoroutineScopes getCoroutineScopes() {
            return this.scopes.get();
        }

        @Override
        public StoreConfig getStoreConfig() {
            return this.storeConfig.get();
        }

        @Override
        public MetricaReporter getMetricaReporter() {
            return this.metricaReporter.get();
        }

        private static final class BaseComponentFactory implements BaseComponent.Factory {
            @Override
            public BaseComponent create(Context context, PaymentKitAnalyticsEnvironment analyticsEnvironment) {
                // Fails with NullPointerException before anything is wired, rather than later when
                // a provider first reads the value.
                Preconditions.checkNotNull(context);
                Preconditions.checkNotNull(analyticsEnvironment);
                return new BaseComponentImpl(
                        context,
                        analyticsEnvironment
                );
            }
        }
    }

    /**
     * Each call returns a new factory, and each create call returns a separate component whose
     * singletons are not shared with other components.
     */
    public static BaseComponent.Factory factory() {
        return new BaseComponentImpl.BaseComponentFactory();
    }
}
