/*
 * Lets the DI graph obtain backend's BackendUseCaseWrapper by pulling an OrderSessionDataSource
 * from a provider and feeding it to the order mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import backend.BackendUseCaseWrapper;
import app.order.data.OrderSessionDataSource;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns an OrderSessionDataSource into the BackendUseCaseWrapper built by
 * NetworkMediationModule.provideOrderMediator.
 */
public final class ProvideNetworkConfigFactory implements Factory<BackendUseCaseWrapper> {
  private final Provider<OrderSessionDataSource> provider;

  public ProvideNetworkConfigFactory(Provider<OrderSessionDataSource> provider) {
    this.provider = provider;
  }

  @Override
  public BackendUseCaseWrapper get() {
    // Resolves the data source and calls the module on every invocation; nothing is kept between
    // calls.
    return provideNetworkConfig(provider.get());
  }

  public static ProvideNetworkConfigFactory create(Provider<OrderSessionDataSource> provider) {
    return new ProvideNetworkConfigFactory(provider);
  }

  /**
   * Can be called directly with a data source; a null from provideOrderMediator is rejected with
   * NullPointerException.
   */
  public static BackendUseCaseWrapper provideNetworkConfig(OrderSessionDataSource provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideOrderMediator(provider));
  }
}
