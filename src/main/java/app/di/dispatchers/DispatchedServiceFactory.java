/*
 * Builds a LoadFlowUseCase from coroutine dispatchers taken from a provider. A new use case is
 * created on every get, and newInstance serves callers that already have the dispatchers.
 */
package app.di.dispatchers;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DispatchedServiceFactory implements Factory<LoadFlowUseCase> {
  private final Provider<CoroutineDispatchers> dispatchersProvider;

  public DispatchedServiceFactory(Provider<CoroutineDispatchers> dispatchersProvider) {
    this.dispatchersProvider = dispatchersProvider;
  }

  public static DispatchedServiceFactory create(
      Provider<CoroutineDispatchers> dispatchersProvider) {
    return new DispatchedServiceFactory(dispatchersProvider);
  }

  public static LoadFlowUseCase newInstance(CoroutineDispatchers dispatchers) {
    return new LoadFlowUseCase(dispatchers);
  }

  @Override
  public LoadFlowUseCase get() {
    return newInstance(dispatchersProvider.get());
  }
}
