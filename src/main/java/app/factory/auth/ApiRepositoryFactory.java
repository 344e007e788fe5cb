/*
 * Builds a PaymentSuccessCheckUseCase from two providers, one for the coroutine dispatchers and
 * one for the YPayApi. get reads both providers on every call and passes the values to
 * newInstance, so each call returns a new use case.
 */
package app.factory.auth;

import com.yandex.pay.inapps.core.network.api.pay.YPayApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiRepositoryFactory implements Factory<PaymentSuccessCheckUseCase> {
    private final Provider<CoroutineDispatchers> dispatchers;
    private final Provider<YPayApi> api;

    public ApiRepositoryFactory(Provider<CoroutineDispatchers> dispatchers, Provider<YPayApi> api) {
        this.dispatchers = dispatchers;
        this.api = api;
    }

    public static ApiRepositoryFactory create(Provider<CoroutineDispatchers> dispatchers, Provider<YPayApi> api) {
        return new ApiRepositoryFactory(dispatchers, api);
    }

    public static PaymentSuccessCheckUseCase newInstance(CoroutineDispatchers dispatchers, YPayApi api) {
        return new PaymentSuccessCheckUseCase(dispatchers, api);
    }

    @Override
    public PaymentSuccessCheckUseCase get() {
        // Both providers are read again on each call, so the use case gets whatever instances
        // those bindings supply at that moment.
        return newInstance(dispatchers.get(), api.get());
    }
}
