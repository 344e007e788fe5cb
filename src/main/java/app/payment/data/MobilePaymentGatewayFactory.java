package app.payment.data;

import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The `MobilePaymentGatewayFactory` class is a Factory implementation that generates an instance of the {@link AddCardRepository} class,
 * creating and initializing instances of it with the appropriate parameters.
 */
public final class MobilePaymentGatewayFactory implements Factory<AddCardRepository> {
	/**
	 * This factory takes the same two dependency types as MobilePaymentUseCaseFactory, but it
	 * yields an AddCardRepository.
	 */
	private final Provider<CoroutineDispatchers> dispatchersProvider;
	private final Provider<MobilePaymentApi> apiProvider;

	public MobilePaymentGatewayFactory(Provider<CoroutineDispatchers> dispatchersProvider,
			Provider<MobilePaymentApi> apiProvider) {
		this.dispatchersProvider = dispatchersProvider;
		this.apiProvider = apiProvider;
	}

	@Override
	public AddCardRepository get() {
		// Both providers are resolved again on every call, and a new AddCardRepository is built
		// each time.
		return newInstance(this.dispatchersProvider.get(), this.apiProvider.get());
	}

	public static MobilePaymentGatewayFactory create(Provider<CoroutineDispatchers> dispatchersProvider,
			Provider<MobilePaymentApi> apiProvider) {
		return new MobilePaymentGatewayFactory(dispatchersProvider, apiProvider);
	}

	public static AddCardRepository newInstance(CoroutineDispatchers dispatchers,
			MobilePaymentApi api) {
		return new AddCardRepository(dispatchers, api);
	}
}
