/*
 * Builds a ContactValidationUseCase from three providers: coroutine dispatchers, a
 * PhoneValidationUseCase and an EmailValidationUseCase. Both validation use cases come from
 * providers, so they can be built by factories such as those for phone and email validation.
 */
package app.di.dispatchers;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DispatchedAggregateFactory implements Factory<ContactValidationUseCase> {
  private final Provider<CoroutineDispatchers> dispatchersProvider;

  /**
   * The provider named gatewayProvider yields the PhoneValidationUseCase, and entityProvider
   * yields the EmailValidationUseCase.
   */
  private final Provider<PhoneValidationUseCase> gatewayProvider;

  private final Provider<EmailValidationUseCase> entityProvider;

  public DispatchedAggregateFactory(
      Provider<CoroutineDispatchers> dispatchersProvider,
      Provider<PhoneValidationUseCase> gatewayProvider,
      Provider<EmailValidationUseCase> entityProvider) {
    this.dispatchersProvider = dispatchersProvider;
    this.gatewayProvider = gatewayProvider;
    this.entityProvider = entityProvider;
  }

  public static DispatchedAggregateFactory create(
      Provider<CoroutineDispatchers> dispatchersProvider,
      Provider<PhoneValidationUseCase> gatewayProvider,
      Provider<EmailValidationUseCase> entityProvider) {
    return new DispatchedAggregateFactory(dispatchersProvider, gatewayProvider, entityProvider);
  }

  public static ContactValidationUseCase newInstance(CoroutineDispatchers dispatchers,
      PhoneValidationUseCase gateway, EmailValidationUseCase entity) {
    return new ContactValidationUseCase(dispatchers, gateway, entity);
  }

  @Override
  public ContactValidationUseCase get() {
    // All three providers are resolved on every call, in constructor order: dispatchers, phone
    // validation, then email validation. Swapping the last two would not compile, because their
    // types differ.
    return newInstance(dispatchersProvider.get(), gatewayProvider.get(), entityProvider.get());
  }
}
