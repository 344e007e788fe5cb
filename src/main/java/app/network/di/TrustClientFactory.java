/*
 * Produces a TrustClient from an Environment through PaymentApiModule.provideTrustConfig.
 * Environment also feeds four other factories here: ApiSettings, ConfigProvider, SSLContextCreator
 * and YPayClient.
 */
package app.network.di;

import environment.Environment;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.network.factories.TrustClient;

import dagger.internal.Preconditions;

public final class TrustClientFactory implements Factory<TrustClient> {
    private final PaymentApiModule module;

    private final Provider<Environment> contextProvider;

    public TrustClientFactory(PaymentApiModule module, Provider<Environment> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * The Environment is fetched on every call and the module is invoked again, so this class
     * caches nothing.
     */
    @Override
    public TrustClient get() {
        return provideTrustClient(module, contextProvider.get());
    }

    public static TrustClientFactory create(PaymentApiModule module,
            Provider<Environment> contextProvider) {
        return new TrustClientFactory(module, contextProvider);
    }

    public static TrustClient provideTrustClient(PaymentApiModule module,
            Environment contextProvider) {
        // checkNotNullFromProvides throws NullPointerException if the module yields null.
        return Preconditions.checkNotNullFromProvides(module.provideTrustConfig(contextProvider));
    }
}
