/*
 * Returns a BackendUseCaseWrapperThree for each get() call, built by the card unbind mediator
 * method from a BaseApiRequest taken from the injected provider.
 */
package com.yandex.pay.inapps.base.network.di;

import app.usecase5.BackendUseCaseWrapperThree;
import api.requests.BaseApiRequest;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a BaseApiRequest into the BackendUseCaseWrapperThree built by
 * NetworkMediationModule.provideCardUnbindMediator.
 */
public final class ProvideNetworkTransportFactory implements Factory<BackendUseCaseWrapperThree> {
  private final Provider<BaseApiRequest> provider;

  public ProvideNetworkTransportFactory(Provider<BaseApiRequest> provider) {
    this.provider = provider;
  }

  @Override
  public BackendUseCaseWrapperThree get() {
    // Nothing is memoised here, so any sharing of the result has to come from a caching provider
    // around this factory.
    return provideNetworkTransport(provider.get());
  }

  public static ProvideNetworkTransportFactory create(Provider<BaseApiRequest> provider) {
    return new ProvideNetworkTransportFactory(provider);
  }

  /**
   * Static helper for callers with a request in hand; a null from provideCardUnbindMediator raises
   * NullPointerException.
   */
  public static BackendUseCaseWrapperThree provideNetworkTransport(BaseApiRequest provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideCardUnbindMediator(provider));
  }
}
