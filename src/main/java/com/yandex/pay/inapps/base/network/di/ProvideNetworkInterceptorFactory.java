package com.yandex.pay.inapps.base.network.di;

import cards.FirstBackendUseCase;
import app.converters2.BeltaNoUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a BeltaNoUseCase into the FirstBackendUseCase built by
 * NetworkMediationModule.beltaNoBackend.
 */
public final class ProvideNetworkInterceptorFactory implements Factory<FirstBackendUseCase> {
  private final Provider<BeltaNoUseCase> provider;

  public ProvideNetworkInterceptorFactory(Provider<BeltaNoUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public FirstBackendUseCase get() {
    return provideNetworkInterceptor(provider.get());
  }

  public static ProvideNetworkInterceptorFactory create(Provider<BeltaNoUseCase> provider) {
    return new ProvideNetworkInterceptorFactory(provider);
  }

  /**
   * Static form for callers that already hold a resolved use case.
   */
  public static FirstBackendUseCase provideNetworkInterceptor(BeltaNoUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.INSTANCE.beltaNoBackend(provider));
  }
}
