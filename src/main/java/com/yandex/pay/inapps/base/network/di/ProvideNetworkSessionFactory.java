/*
 * Supplies app.usecase2's SecondBackendUseCase by passing a CardsUseCase from the provider into
 * the coupon status mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import app.usecase2.SecondBackendUseCase;
import app.converters2.CardsUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a CardsUseCase into the SecondBackendUseCase built by
 * NetworkMediationModule.provideCouponStatusMediator.
 */
public final class ProvideNetworkSessionFactory implements Factory<SecondBackendUseCase> {
  private final Provider<CardsUseCase> provider;

  public ProvideNetworkSessionFactory(Provider<CardsUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public SecondBackendUseCase get() {
    // No caching at this level, so each call produces a new result from a new lookup.
    return provideNetworkSession(provider.get());
  }

  public static ProvideNetworkSessionFactory create(Provider<CardsUseCase> provider) {
    return new ProvideNetworkSessionFactory(provider);
  }

  /**
   * Static form for direct use; a null return becomes NullPointerException rather than a null
   * value.
   */
  public static SecondBackendUseCase provideNetworkSession(CardsUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideCouponStatusMediator(provider));
  }
}
