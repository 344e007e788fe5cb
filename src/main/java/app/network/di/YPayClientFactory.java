/*
 * Builds a BaseUrlProvider from an Environment via PaymentApiModule.provideYPayConfig. get()
 * fetches the Environment from contextProvider on each call and delegates to the static
 * provideYPayClient, the path both entry points share.
 */
package app.network.di;

import environment.Environment;

import dagger.internal.Factory;

import inapps.network.factories.BaseUrlProvider;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class YPayClientFactory implements Factory<BaseUrlProvider> {
    private final PaymentApiModule module;

    private final Provider<Environment> contextProvider;

    public YPayClientFactory(PaymentApiModule module, Provider<Environment> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * No BaseUrlProvider is kept between calls, so whether callers share one depends on the
     * provider and module.
     */
    @Override
    public BaseUrlProvider get() {
        return provideYPayClient(module, contextProvider.get());
    }

    public static YPayClientFactory create(PaymentApiModule module,
            Provider<Environment> contextProvider) {
        return new YPayClientFactory(module, contextProvider);
    }

    public static BaseUrlProvider provideYPayClient(PaymentApiModule module, Environment environment) {
        // If the module returns null, checkNotNullFromProvides throws NullPointerException rather
        // than passing null on.
        return Preconditions.checkNotNullFromProvides(module.provideYPayConfig(environment));
    }
}
