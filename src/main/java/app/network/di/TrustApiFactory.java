/*
 * Supplies the TrustApi type from a TrustApiClient via PaymentApiModule.provideTrustApi. get()
 * resolves the client from inputProvider on each call and delegates to the static provideTrustApi,
 * the one path both entry points share.
 */
package app.network.di;

import com.yandex.pay.inapps.core.network.api.trust.TrustApi;

import app.network.factories.TrustApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class TrustApiFactory implements Factory<TrustApi> {
    private final PaymentApiModule module;

    private final Provider<TrustApiClient> inputProvider;

    public TrustApiFactory(PaymentApiModule module, Provider<TrustApiClient> inputProvider) {
        this.module = module;
        this.inputProvider = inputProvider;
    }

    /**
     * No TrustApi is kept between calls, so each call reaches the module again.
     */
    @Override
    public TrustApi get() {
        return provideTrustApi(module, inputProvider.get());
    }

    public static TrustApiFactory create(PaymentApiModule module,
            Provider<TrustApiClient> inputProvider) {
        return new TrustApiFactory(module, inputProvider);
    }

    public static TrustApi provideTrustApi(PaymentApiModule module,
            TrustApiClient inputProvider) {
        // A null from the module makes checkNotNullFromProvides throw NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideTrustApi(inputProvider));
    }
}
