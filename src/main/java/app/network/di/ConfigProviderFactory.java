/*
 * Yields a TrustEnvironment by passing an Environment to PaymentApiModule.provideNetworkConfig.
 * get() pulls the Environment from contextProvider on each call and routes it through the static
 * provideConfigProvider, so both entry points share one delegation path.
 */
package app.network.di;

import app.trust.models.TrustEnvironment;

import environment.Environment;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ConfigProviderFactory implements Factory<TrustEnvironment> {
    private final PaymentApiModule module;

    private final Provider<Environment> contextProvider;

    public ConfigProviderFactory(PaymentApiModule module,
            Provider<Environment> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * Nothing is cached here, and every call reaches the module again; any sharing of instances
     * comes from the provider or module.
     */
    @Override
    public TrustEnvironment get() {
        return provideConfigProvider(module, contextProvider.get());
    }

    public static ConfigProviderFactory create(PaymentApiModule module,
            Provider<Environment> contextProvider) {
        return new ConfigProviderFactory(module, contextProvider);
    }

    public static TrustEnvironment provideConfigProvider(PaymentApiModule module,
            Environment contextProvider) {
        // A null from the module makes checkNotNullFromProvides throw NullPointerException rather
        // than return null.
        return Preconditions.checkNotNullFromProvides(module.provideNetworkConfig(contextProvider));
    }
}
