/*
 * Gives the graph a FirstBackendUseCase from app.usecase2 by taking a BankLogosUseCase from its
 * provider and handing it to the coupon mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import app.usecase2.FirstBackendUseCase;
import app.converters2.BankLogosUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a BankLogosUseCase into the FirstBackendUseCase built by
 * NetworkMediationModule.provideCouponMediator.
 */
public final class ProvideNetworkInterceptorFactory implements Factory<FirstBackendUseCase> {
  private final Provider<BankLogosUseCase> provider;

  public ProvideNetworkInterceptorFactory(Provider<BankLogosUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public FirstBackendUseCase get() {
    // Fresh provider lookup and module call on each invocation; caching, if any, must come from a
    // wrapper.
    return provideNetworkInterceptor(provider.get());
  }

  public static ProvideNetworkInterceptorFactory create(Provider<BankLogosUseCase> provider) {
    return new ProvideNetworkInterceptorFactory(provider);
  }

  /**
   * Throws NullPointerException when provideCouponMediator yields null, so callers never receive
   * null.
   */
  public static FirstBackendUseCase provideNetworkInterceptor(BankLogosUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideCouponMediator(provider));
  }
}
