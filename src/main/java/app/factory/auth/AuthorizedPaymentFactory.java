/*
 * Builds a PaymentDetailsUseCase from four providers: dispatchers, the OrderDetailsRepository,
 * MerchantData and the IAuthFacade. create and the constructor only store the providers. get
 * resolves all four in that fixed order and hands them to newInstance, which calls the use case
 * constructor with the same order. No result is cached, so every get yields a fresh use case.
 */
package app.factory.auth;

import com.yandex.pay.inapps.base.api.MerchantData;
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import factories.OrderDetailsRepository;

import javax.inject.Provider;

public final class AuthorizedPaymentFactory implements Factory<PaymentDetailsUseCase> {
    private final Provider<CoroutineDispatchers> dispatchers;
    private final Provider<OrderDetailsRepository> repository;
    private final Provider<MerchantData> merchantData;
    private final Provider<IAuthFacade> authFacade;

    public AuthorizedPaymentFactory(Provider<CoroutineDispatchers> dispatchers, Provider<OrderDetailsRepository> repository, Provider<MerchantData> merchantData, Provider<IAuthFacade> authFacade) {
        this.dispatchers = dispatchers;
        this.repository = repository;
        this.merchantData = merchantData;
        this.authFacade = authFacade;
    }

    public static AuthorizedPaymentFactory create(Provider<CoroutineDispatchers> dispatchers, Provider<OrderDetailsRepository> repository, Provider<MerchantData> merchantData, Provider<IAuthFacade> authFacade) {
        return new AuthorizedPaymentFactory(dispatchers, repository, merchantData, authFacade);
    }

    /**
     * Static entry point for callers that already hold the four dependencies, such as tests. It
     * skips the providers entirely.
     */
    public static PaymentDetailsUseCase newInstance(CoroutineDispatchers dispatchers, OrderDetailsRepository repository, MerchantData merchantData, IAuthFacade authFacade) {
        return new PaymentDetailsUseCase(dispatchers, repository, merchantData, authFacade);
    }

    @Override
    public PaymentDetailsUseCase get() {
        // The providers are queried on each call, not at construction, so a provider that fails
        // only fails when a use case is requested.
        return newInstance(dispatchers.get(), repository.get(), merchantData.get(), authFacade.get());
    }
}
