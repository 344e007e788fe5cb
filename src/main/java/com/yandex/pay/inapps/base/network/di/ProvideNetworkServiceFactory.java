/*
 * Provides usecase's FirstBackendUseCase, which differs from app.usecase2's type of the same name,
 * by feeding a PayRequestUseCase into the refund mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import usecase.FirstBackendUseCase;
import app.payment.usecase.PayRequestUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a PayRequestUseCase into the FirstBackendUseCase built by
 * NetworkMediationModule.provideRefundMediator.
 */
public final class ProvideNetworkServiceFactory implements Factory<FirstBackendUseCase> {
  private final Provider<PayRequestUseCase> provider;

  public ProvideNetworkServiceFactory(Provider<PayRequestUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public FirstBackendUseCase get() {
    // Each call resolves the provider and invokes the module; nothing is reused.
    return provideNetworkService(provider.get());
  }

  public static ProvideNetworkServiceFactory create(Provider<PayRequestUseCase> provider) {
    return new ProvideNetworkServiceFactory(provider);
  }

  /**
   * Throws NullPointerException if provideRefundMediator returns null.
   */
  public static FirstBackendUseCase provideNetworkService(PayRequestUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideRefundMediator(provider));
  }
}
