/*
 * Dagger factory that builds GetBillingContactsStateFlowUseCase from coroutine dispatchers and a
 * ContactsStateHolder. get pulls both dependencies from the stored providers on each call and
 * passes them to newInstance, which calls the constructor directly. Its product is the type
 * DispatchedServiceFactory takes as input.
 */
package app.factories;

import app.billing.contacts.ContactsStateHolder;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DispatchedInteractorFactory implements Factory<GetBillingContactsStateFlowUseCase> {
  private final Provider dispatchersProvider;

  private final Provider repositoryProvider;

  public DispatchedInteractorFactory(Provider dispatchersProvider, Provider repositoryProvider) {
    this.dispatchersProvider = dispatchersProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static DispatchedInteractorFactory create(Provider dispatchersProvider,
      Provider repositoryProvider) {
    return new DispatchedInteractorFactory(dispatchersProvider, repositoryProvider);
  }

  public static GetBillingContactsStateFlowUseCase newInstance(
      CoroutineDispatchers dispatchers, ContactsStateHolder repository) {
    return new GetBillingContactsStateFlowUseCase(dispatchers, repository);
  }

  @Override
  public GetBillingContactsStateFlowUseCase get() {
    // The providers are raw, so their results are cast here; a provider yielding another type
    // throws ClassCastException.
    return newInstance((CoroutineDispatchers) dispatchersProvider.get(), (ContactsStateHolder) repositoryProvider.get());
  }
}
