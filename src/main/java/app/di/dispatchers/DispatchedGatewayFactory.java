/*
 * Builds a PhoneValidationUseCase from provider-supplied coroutine dispatchers. Each get call
 * resolves the provider and creates a separate instance, and the static newInstance does the same
 * from dispatchers the caller already holds.
 */
package app.di.dispatchers;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DispatchedGatewayFactory implements Factory<PhoneValidationUseCase> {
  private final Provider<CoroutineDispatchers> dispatchersProvider;

  public DispatchedGatewayFactory(Provider<CoroutineDispatchers> dispatchersProvider) {
    this.dispatchersProvider = dispatchersProvider;
  }

  public static DispatchedGatewayFactory create(
      Provider<CoroutineDispatchers> dispatchersProvider) {
    return new DispatchedGatewayFactory(dispatchersProvider);
  }

  public static PhoneValidationUseCase newInstance(CoroutineDispatchers dispatchers) {
    return new PhoneValidationUseCase(dispatchers);
  }

  @Override
  public PhoneValidationUseCase get() {
    return newInstance(dispatchersProvider.get());
  }
}
