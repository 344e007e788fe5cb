/*
 * Dagger factory for GetSelectedBillingContactUseCase, taking dispatchers and the
 * GetBillingContactsUseCase type that DispatchedServiceFactory builds. get asks both providers
 * afresh on each call and hands the cast results to newInstance, which calls the constructor
 * directly.
 */
package app.factories;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DispatchedRepositoryFactory implements Factory<GetSelectedBillingContactUseCase> {
  private final Provider dispatchersProvider;

  private final Provider repositoryProvider;

  public DispatchedRepositoryFactory(Provider dispatchersProvider, Provider repositoryProvider) {
    this.dispatchersProvider = dispatchersProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static DispatchedRepositoryFactory create(Provider dispatchersProvider,
      Provider repositoryProvider) {
    return new DispatchedRepositoryFactory(dispatchersProvider, repositoryProvider);
  }

  public static GetSelectedBillingContactUseCase newInstance(CoroutineDispatchers dispatchers,
      GetBillingContactsUseCase repository) {
    return new GetSelectedBillingContactUseCase(dispatchers, repository);
  }

  @Override
  public GetSelectedBillingContactUseCase get() {
    // Raw providers mean these casts decide the types at run time, throwing ClassCastException on
    // a mismatch.
    return newInstance((CoroutineDispatchers) dispatchersProvider.get(), (GetBillingContactsUseCase) repositoryProvider.get());
  }
}
