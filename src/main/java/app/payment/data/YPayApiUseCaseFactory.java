/*
 * Builds a TransactionRepository from a CoroutineDispatchers and a YPayApi. The factory keeps two
 * providers, and get reads one value from each and passes them to newInstance, which calls the
 * constructor, so each get returns a new repository.
 */
package app.payment.data;

import com.yandex.pay.inapps.core.network.api.pay.YPayApi;
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * `YPayApiUseCaseFactory` is a factory class for creating instances of {@link TransactionRepository}.
 */
public final class YPayApiUseCaseFactory implements Factory<TransactionRepository> {
	private final Provider<CoroutineDispatchers> dispatchersProvider;
	private final Provider<YPayApi> apiProvider;

	public YPayApiUseCaseFactory(Provider<CoroutineDispatchers> dispatchersProvider,
			Provider<YPayApi> apiProvider) {
		this.dispatchersProvider = dispatchersProvider;
		this.apiProvider = apiProvider;
	}

	@Override
	public TransactionRepository get() {
		return newInstance(this.dispatchersProvider.get(), this.apiProvider.get());
	}

	public static YPayApiUseCaseFactory create(Provider<CoroutineDispatchers> dispatchersProvider,
			Provider<YPayApi> apiProvider) {
		return new YPayApiUseCaseFactory(dispatchersProvider, apiProvider);
	}

	/**
	 * Callers that already hold both dependencies can use this static method and skip the
	 * providers altogether.
	 */
	public static TransactionRepository newInstance(CoroutineDispatchers dispatchers,
			YPayApi api) {
		return new TransactionRepository(dispatchers, api);
	}
}
