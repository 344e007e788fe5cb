/*
 * Adapts an injected DiscountsFetcher provider to the Dagger Factory contract, so the result can
 * be supplied wherever a BackendUseCaseAdapter is needed.
 */
package com.yandex.pay.inapps.base.network.di;

import app.backend.BackendUseCaseAdapter;
import remote.DiscountsFetcher;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a DiscountsFetcher into the BackendUseCaseAdapter built by
 * NetworkMediationModule.provideUserMediator.
 */
public final class ProvideNetworkApiFactory implements Factory<BackendUseCaseAdapter> {
  private final Provider<DiscountsFetcher> provider;

  public ProvideNetworkApiFactory(Provider<DiscountsFetcher> provider) {
    this.provider = provider;
  }

  @Override
  public BackendUseCaseAdapter get() {
    // Nothing is cached: each call fetches a fetcher and calls provideUserMediator again.
    return provideNetworkApi(provider.get());
  }

  public static ProvideNetworkApiFactory create(Provider<DiscountsFetcher> provider) {
    return new ProvideNetworkApiFactory(provider);
  }

  /**
   * Static so it can be called with a ready fetcher; a null from the module throws
   * NullPointerException rather than returning null.
   */
  public static BackendUseCaseAdapter provideNetworkApi(DiscountsFetcher provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideUserMediator(provider));
  }
}
