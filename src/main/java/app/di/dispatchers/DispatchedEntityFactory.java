/*
 * Builds an EmailValidationUseCase from coroutine dispatchers supplied by a provider. get resolves
 * the provider and constructs a new use case on every call, and newInstance skips the provider
 * entirely.
 */
package app.di.dispatchers;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DispatchedEntityFactory implements Factory<EmailValidationUseCase> {
  private final Provider<CoroutineDispatchers> dispatchersProvider;

  public DispatchedEntityFactory(Provider<CoroutineDispatchers> dispatchersProvider) {
    this.dispatchersProvider = dispatchersProvider;
  }

  public static DispatchedEntityFactory create(
      Provider<CoroutineDispatchers> dispatchersProvider) {
    return new DispatchedEntityFactory(dispatchersProvider);
  }

  public static EmailValidationUseCase newInstance(CoroutineDispatchers dispatchers) {
    return new EmailValidationUseCase(dispatchers);
  }

  @Override
  public EmailValidationUseCase get() {
    return newInstance(dispatchersProvider.get());
  }
}
