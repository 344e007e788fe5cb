package app.converters2;

import com.yandex.pay.inapps.core.network.api.pay.YPayApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.converters.RangeConverter;

/**
 * Dagger factory for BeltaNoUseCase. Each get() resolves all three providers and builds a new
 * instance, caching nothing itself.
 */
public final class PaymentRepositoryFactory implements Factory<BeltaNoUseCase> {
    private final Provider<CoroutineDispatchers> dispatchers;
    private final Provider<RangeConverter> repository;
    private final Provider<YPayApi> api;

    public PaymentRepositoryFactory(Provider<CoroutineDispatchers> dispatchers, Provider<RangeConverter> repository, Provider<YPayApi> api) {
        this.dispatchers = dispatchers;
        this.repository = repository;
        this.api = api;
    }

    public static PaymentRepositoryFactory create(Provider<CoroutineDispatchers> dispatchers, Provider<RangeConverter> repository, Provider<YPayApi> api) {
        return new PaymentRepositoryFactory(dispatchers, repository, api);
    }

    /**
     * Keep arguments in the order the BeltaNoUseCase constructor takes them: dispatchers,
     * repository, api.
     */
    public static BeltaNoUseCase newInstance(CoroutineDispatchers dispatchers, RangeConverter repository, YPayApi api) {
        return new BeltaNoUseCase(dispatchers, repository, api);
    }

    @Override
    public BeltaNoUseCase get() {
        return newInstance(dispatchers.get(), repository.get(), api.get());
    }
}
