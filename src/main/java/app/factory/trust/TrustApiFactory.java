/*
 * Builds a TrustUseCase from a dispatchers provider and a TrustApi provider. get reads both on
 * each call and passes them to newInstance, which calls the use case constructor. No instance is
 * retained between calls.
 */
package app.factory.trust;

import com.yandex.pay.inapps.core.network.api.trust.TrustApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrustApiFactory implements Factory<TrustUseCase> {
    private final Provider<CoroutineDispatchers> dispatchers;
    private final Provider<TrustApi> api;

    public TrustApiFactory(Provider<CoroutineDispatchers> dispatchers, Provider<TrustApi> api) {
        this.dispatchers = dispatchers;
        this.api = api;
    }

    public static TrustApiFactory create(Provider<CoroutineDispatchers> dispatchers, Provider<TrustApi> api) {
        return new TrustApiFactory(dispatchers, api);
    }

    /**
     * Builds the use case directly from values the caller already has, without going through
     * providers.
     */
    public static TrustUseCase newInstance(CoroutineDispatchers dispatchers, TrustApi api) {
        return new TrustUseCase(dispatchers, api);
    }

    @Override
    public TrustUseCase get() {
        return newInstance(dispatchers.get(), api.get());
    }
}
