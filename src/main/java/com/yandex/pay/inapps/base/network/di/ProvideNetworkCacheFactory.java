package com.yandex.pay.inapps.base.network.di;

import app.usecase4.PrimaryBackendUseCase;
import app.payment.usecases.PaymentRequestUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a PaymentRequestUseCase into the PrimaryBackendUseCase built by
 * NetworkMediationModule.paymentBackend.
 */
public final class ProvideNetworkCacheFactory implements Factory<PrimaryBackendUseCase> {
  private final Provider<PaymentRequestUseCase> provider;

  public ProvideNetworkCacheFactory(Provider<PaymentRequestUseCase> provider) {
    this.provider = provider;
  }

  /**
   * Resolves the provider on every call and caches nothing in this class.
   */
  @Override
  public PrimaryBackendUseCase get() {
    return provideNetworkCache(provider.get());
  }

  public static ProvideNetworkCacheFactory create(Provider<PaymentRequestUseCase> provider) {
    return new ProvideNetworkCacheFactory(provider);
  }

  public static PrimaryBackendUseCase provideNetworkCache(PaymentRequestUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.INSTANCE.paymentBackend(provider));
  }
}
