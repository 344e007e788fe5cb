/*
 * Supplies a SecondaryBackendUseCase by taking a SplitResendUseCase from the injected provider and
 * running it through the token status mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import app.usecase4.SecondaryBackendUseCase;
import split.SplitResendUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a SplitResendUseCase into the SecondaryBackendUseCase built by
 * NetworkMediationModule.provideTokenStatusMediator.
 */
public final class ProvideNetworkRetryFactory implements Factory<SecondaryBackendUseCase> {
  private final Provider<SplitResendUseCase> provider;

  public ProvideNetworkRetryFactory(Provider<SplitResendUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public SecondaryBackendUseCase get() {
    // Not cached: every invocation pulls a new input and calls the module again.
    return provideNetworkRetry(provider.get());
  }

  public static ProvideNetworkRetryFactory create(Provider<SplitResendUseCase> provider) {
    return new ProvideNetworkRetryFactory(provider);
  }

  /**
   * Can be used without the factory; a null result from provideTokenStatusMediator ends in
   * NullPointerException.
   */
  public static SecondaryBackendUseCase provideNetworkRetry(SplitResendUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideTokenStatusMediator(provider));
  }
}
