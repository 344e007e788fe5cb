/*
 * Builds a MobilePaymentRepository from a CoroutineDispatchers and a MobilePaymentApi, either
 * through a factory instance that holds two providers or directly through newInstance. get pulls
 * one value from each provider on every call and hands both to newInstance, so each call yields a
 * new repository.
 */
package app.payment.data;

import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * `MobilePaymentUseCaseFactory` is a Factory class that creates new instances of {@link MobilePaymentRepository}.
 */
public final class MobilePaymentUseCaseFactory implements Factory<MobilePaymentRepository> {
	private final Provider<CoroutineDispatchers> dispatchersProvider;
	private final Provider<MobilePaymentApi> apiProvider;

	public MobilePaymentUseCaseFactory(Provider<CoroutineDispatchers> dispatchersProvider,
			Provider<MobilePaymentApi> apiProvider) {
		this.dispatchersProvider = dispatchersProvider;
		this.apiProvider = apiProvider;
	}

	@Override
	public MobilePaymentRepository get() {
		// The dispatchers provider is read before the api provider, and both are asked again on
		// every call, so nothing is cached in this factory.
		return newInstance(this.dispatchersProvider.get(), this.apiProvider.get());
	}

	public static MobilePaymentUseCaseFactory create(Provider<CoroutineDispatchers> dispatchersProvider,
			Provider<MobilePaymentApi> apiProvider) {
		return new MobilePaymentUseCaseFactory(dispatchersProvider, apiProvider);
	}

	public static MobilePaymentRepository newInstance(CoroutineDispatchers dispatchers,
			MobilePaymentApi api) {
		return new MobilePaymentRepository(dispatchers, api);
	}
}
