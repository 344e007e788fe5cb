/*
 * Builds a BankLogosUseCase on demand from three injected providers. The constructor or create
 * stores the providers. Each get call reads the dispatchers, the RangeConverter and the YPayApi in
 * that order and passes them to newInstance, which calls the BankLogosUseCase constructor. No
 * instance is kept, so every get returns a new use case.
 */
package app.converters2;

import com.yandex.pay.inapps.core.network.api.pay.YPayApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.converters.RangeConverter;

public final class PaymentRepositoryFactory implements Factory<BankLogosUseCase> {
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
     * Usable without providers when the three values are already at hand. The parameter order must
     * stay in line with the BankLogosUseCase constructor.
     */
    public static BankLogosUseCase newInstance(CoroutineDispatchers dispatchers, RangeConverter repository, YPayApi api) {
        return new BankLogosUseCase(dispatchers, repository, api);
    }

    @Override
    public BankLogosUseCase get() {
        return newInstance(dispatchers.get(), repository.get(), api.get());
    }
}
