/*
 * Builds a CardsUseCase on demand from three injected providers. The constructor or create stores
 * the providers. Each get call reads the dispatchers, the PaymentMethodConverter and the YPayApi
 * from them in that order and passes the values to newInstance, which calls the CardsUseCase
 * constructor. Nothing is cached, so every get returns a new CardsUseCase.
 */
package app.converters2;

import com.yandex.pay.inapps.core.network.api.pay.YPayApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.converters.PaymentMethodConverter;

public final class PaymentFlowFactory implements Factory<CardsUseCase> {
    private final Provider<CoroutineDispatchers> dispatchers;
    private final Provider<PaymentMethodConverter> dataSource;
    private final Provider<YPayApi> api;

    public PaymentFlowFactory(Provider<CoroutineDispatchers> dispatchers, Provider<PaymentMethodConverter> dataSource, Provider<YPayApi> api) {
        this.dispatchers = dispatchers;
        this.dataSource = dataSource;
        this.api = api;
    }

    public static PaymentFlowFactory create(Provider<CoroutineDispatchers> dispatchers, Provider<PaymentMethodConverter> dataSource, Provider<YPayApi> api) {
        return new PaymentFlowFactory(dispatchers, dataSource, api);
    }

    /**
     * Lets callers that already hold the three values build the use case without providers. The
     * argument order must stay in line with the CardsUseCase constructor.
     */
    public static CardsUseCase newInstance(CoroutineDispatchers dispatchers, PaymentMethodConverter dataSource, YPayApi api) {
        return new CardsUseCase(dispatchers, dataSource, api);
    }

    @Override
    public CardsUseCase get() {
        return newInstance(dispatchers.get(), dataSource.get(), api.get());
    }
}
