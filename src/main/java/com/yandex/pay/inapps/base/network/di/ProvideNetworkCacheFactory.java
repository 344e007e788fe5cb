/*
 * Produces a PrimaryBackendUseCase on demand by pulling a SplitCheckUseCase from the injected
 * provider and passing it to the module's token mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import app.usecase4.PrimaryBackendUseCase;
import split.SplitCheckUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a SplitCheckUseCase into the PrimaryBackendUseCase built by
 * NetworkMediationModule.provideTokenMediator.
 */
public final class ProvideNetworkCacheFactory implements Factory<PrimaryBackendUseCase> {
  private final Provider<SplitCheckUseCase> provider;

  public ProvideNetworkCacheFactory(Provider<SplitCheckUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public PrimaryBackendUseCase get() {
    // There is no memoisation, so two calls run provideTokenMediator twice; reuse depends on how
    // this factory is wrapped.
    return provideNetworkCache(provider.get());
  }

  public static ProvideNetworkCacheFactory create(Provider<SplitCheckUseCase> provider) {
    return new ProvideNetworkCacheFactory(provider);
  }

  /**
   * Usable without a Provider; throws NullPointerException if the module method returns null.
   */
  public static PrimaryBackendUseCase provideNetworkCache(SplitCheckUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideTokenMediator(provider));
  }
}
