/*
 * Supplies app.usecase3's BackendUseCaseWrapper from payment.request's PaymentRequestHandler,
 * which is a different pair of types from the ones in ProvideNetworkAuthFactory despite sharing
 * their simple names.
 */
package com.yandex.pay.inapps.base.network.di;

import app.usecase3.BackendUseCaseWrapper;
import payment.request.PaymentRequestHandler;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a PaymentRequestHandler into the BackendUseCaseWrapper built by
 * NetworkMediationModule.provideInstallmentMediator.
 */
public final class ProvideNetworkClientFactory implements Factory<BackendUseCaseWrapper> {
  private final Provider<PaymentRequestHandler> provider;

  public ProvideNetworkClientFactory(Provider<PaymentRequestHandler> provider) {
    this.provider = provider;
  }

  @Override
  public BackendUseCaseWrapper get() {
    // Each call reads the provider anew and builds a fresh result.
    return provideNetworkClient(provider.get());
  }

  public static ProvideNetworkClientFactory create(Provider<PaymentRequestHandler> provider) {
    return new ProvideNetworkClientFactory(provider);
  }

  /**
   * Static entry point; a null return from provideInstallmentMediator becomes a
   * NullPointerException.
   */
  public static BackendUseCaseWrapper provideNetworkClient(PaymentRequestHandler provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideInstallmentMediator(provider));
  }
}
