/*
 * Dagger factory for GetBillingContactsUseCase, built from dispatchers and the
 * GetBillingContactsStateFlowUseCase type produced by DispatchedInteractorFactory. get reads both
 * providers on every call and passes the cast values to newInstance, which constructs the use case
 * directly without any provider.
 */
package app.factories;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DispatchedServiceFactory implements Factory<GetBillingContactsUseCase> {
  private final Provider dispatchersProvider;

  private final Provider repositoryProvider;

  public DispatchedServiceFactory(Provider dispatchersProvider, Provider repositoryProvider) {
    this.dispatchersProvider = dispatchersProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static DispatchedServiceFactory create(Provider dispatchersProvider,
      Provider repositoryProvider) {
    return new DispatchedServiceFactory(dispatchersProvider, repositoryProvider);
  }

  public static GetBillingContactsUseCase newInstance(CoroutineDispatchers dispatchers,
      GetBillingContactsStateFlowUseCase repository) {
    return new GetBillingContactsUseCase(dispatchers, repository);
  }

  @Override
  public GetBillingContactsUseCase get() {
    // Whether repeated get calls share dependencies depends on what the providers return, since
    // nothing is cached here.
    return newInstance((CoroutineDispatchers) dispatchersProvider.get(), (GetBillingContactsStateFlowUseCase) repositoryProvider.get());
  }
}
