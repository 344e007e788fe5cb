package app.payment.data;

import com.yandex.pay.inapps.core.network.api.pay.YPayApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import app.factory.viewmodel.MetricaReporter2;
import operations.OperationsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The PayUseCaseFactory class is a Factory that creates a PollTransactionRepository object.
 * It provides the necessary dependencies to the created object.
 */
public final class PayUseCaseFactory implements Factory<PollTransactionRepository> {
	private final Provider<CoroutineDispatchers> dispatchersProvider;
	private final Provider<YPayApi> apiProvider;
	/**
	 * cardProvider yields the MetricaReporter2 and analyticsProvider yields the OperationsRepository. They
	 * feed the third and fourth constructor arguments, in that order.
	 */
	private final Provider<MetricaReporter2> cardProvider;
	private final Provider<OperationsRepository> analyticsProvider;

	public PayUseCaseFactory(Provider<CoroutineDispatchers> dispatchersProvider,
			Provider<YPayApi> apiProvider, Provider<MetricaReporter2> cardProvider,
			Provider<OperationsRepository> analyticsProvider) {
		this.dispatchersProvider = dispatchersProvider;
		this.apiProvider = apiProvider;
		this.cardProvider = cardProvider;
		this.analyticsProvider = analyticsProvider;
	}

	@Override
	public PollTransactionRepository get() {
		// All four providers are resolved on each call, left to right, and a new
		// PollTransactionRepository is returned every time.
		return newInstance(this.dispatchersProvider.get(), this.apiProvider.get(),
				this.cardProvider.get(), this.analyticsProvider.get());
	}

	public static PayUseCaseFactory create(Provider<CoroutineDispatchers> dispatchersProvider,
			Provider<YPayApi> apiProvider,
			Provider<MetricaReporter2> cardProvider,
			Provider<OperationsRepository> analyticsProvider) {
		return new PayUseCaseFactory(dispatchersProvider, apiProvider, cardProvider, analyticsProvider);
	}

	/**
	 * The parameter order must match the PollTransactionRepository constructor: dispatchers, api,
	 * the MetricaReporter2, then the OperationsRepository.
	 */
	public static PollTransactionRepository newInstance(
			CoroutineDispatchers dispatchers, YPayApi api,
			MetricaReporter2 cardRepository, OperationsRepository analytics) {
		return new PollTransactionRepository(dispatchers, api, cardRepository, analytics);
	}
}
