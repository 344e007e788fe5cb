/*
 * Makes usecase's SecondBackendUseCase available to the graph by passing a StringPayRequestUseCase
 * from its provider to the refund status mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import usecase.SecondBackendUseCase;
import app.payment.usecase.StringPayRequestUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a StringPayRequestUseCase into the SecondBackendUseCase built by
 * NetworkMediationModule.provideRefundStatusMediator.
 */
public final class ProvideNetworkRepositoryFactory implements Factory<SecondBackendUseCase> {
  private final Provider<StringPayRequestUseCase> provider;

  public ProvideNetworkRepositoryFactory(Provider<StringPayRequestUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public SecondBackendUseCase get() {
    // The provider is consulted again on every call, and a new result is built each time; no state
    // is kept between calls.
    return provideNetworkRepository(provider.get());
  }

  public static ProvideNetworkRepositoryFactory create(Provider<StringPayRequestUseCase> provider) {
    return new ProvideNetworkRepositoryFactory(provider);
  }

  /**
   * Rejects a null return from provideRefundStatusMediator with NullPointerException rather than
   * passing it on.
   */
  public static SecondBackendUseCase provideNetworkRepository(StringPayRequestUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideRefundStatusMediator(provider));
  }
}
