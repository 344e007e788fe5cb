package com.yandex.pay.inapps.base.network.di;

import app.usecase4.SecondaryBackendUseCase;
import app.payment.usecases.PaymentTokenUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a PaymentTokenUseCase into the SecondaryBackendUseCase built by
 * NetworkMediationModule.paymentTokenBackend.
 */
public final class ProvideNetworkRetryFactory implements Factory<SecondaryBackendUseCase> {
  private final Provider<PaymentTokenUseCase> provider;

  public ProvideNetworkRetryFactory(Provider<PaymentTokenUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public SecondaryBackendUseCase get() {
    return provideNetworkRetry(provider.get());
  }

  public static ProvideNetworkRetryFactory create(Provider<PaymentTokenUseCase> provider) {
    return new ProvideNetworkRetryFactory(provider);
  }

  /**
   * Static form for callers that already hold a resolved use case.
   */
  public static SecondaryBackendUseCase provideNetworkRetry(PaymentTokenUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.INSTANCE.paymentTokenBackend(provider));
  }
}
