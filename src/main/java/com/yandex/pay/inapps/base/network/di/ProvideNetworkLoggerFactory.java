/*
 * Bridges a TrustUseCase provider to the CardPaymentUseCase that the payment mediator method
 * returns, with a null check on the result.
 */
package com.yandex.pay.inapps.base.network.di;

import dagger.internal.Preconditions;
import payment.card2.CardPaymentUseCase;
import app.factory.trust.TrustUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a TrustUseCase into the CardPaymentUseCase built by
 * NetworkMediationModule.providePaymentMediator.
 */
public final class ProvideNetworkLoggerFactory implements Factory<CardPaymentUseCase> {
  private final Provider<TrustUseCase> provider;

  public ProvideNetworkLoggerFactory(Provider<TrustUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public CardPaymentUseCase get() {
    // Each call fetches a TrustUseCase and builds a new result; nothing is memoised.
    return provideNetworkLogger(provider.get());
  }

  public static ProvideNetworkLoggerFactory create(Provider<TrustUseCase> provider) {
    return new ProvideNetworkLoggerFactory(provider);
  }

  /**
   * Callable directly with a TrustUseCase; a null result raises NullPointerException.
   */
  public static CardPaymentUseCase provideNetworkLogger(TrustUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.providePaymentMediator(provider));
  }
}
