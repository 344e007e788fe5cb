/*
 * Wraps a provider of app.payment2's PaymentRequestHandler so that each get() yields a
 * BackendUseCaseWrapper from the module's card mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import app.backend2.BackendUseCaseWrapper;
import app.payment2.PaymentRequestHandler;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a PaymentRequestHandler into the BackendUseCaseWrapper built by
 * NetworkMediationModule.provideCardMediator.
 */
public final class ProvideNetworkAuthFactory implements Factory<BackendUseCaseWrapper> {
  private final Provider<PaymentRequestHandler> provider;

  public ProvideNetworkAuthFactory(Provider<PaymentRequestHandler> provider) {
    this.provider = provider;
  }

  @Override
  public BackendUseCaseWrapper get() {
    // Asks the provider for a handler on every call, so a new wrapper is built each time unless a
    // caching provider sits above this factory.
    return provideNetworkAuth(provider.get());
  }

  public static ProvideNetworkAuthFactory create(Provider<PaymentRequestHandler> provider) {
    return new ProvideNetworkAuthFactory(provider);
  }

  /**
   * A null result from provideCardMediator raises NullPointerException here instead of reaching
   * the caller.
   */
  public static BackendUseCaseWrapper provideNetworkAuth(PaymentRequestHandler provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideCardMediator(provider));
  }
}
