/*
 * Each get resolves the MobilePaymentRepository from its provider at call time and runs
 * createBackendProcessor again, so nothing produced here is cached between calls.
 */
package com.yandex.pay.inapps.di.session;

import dagger.internal.Factory;

import app.payment.data.MobilePaymentRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import transaction.TransactionUseCaseA;

/**
 * Builds TransactionUseCaseA from the repository through ProcessingModule.createBackendProcessor.
 */
public final class MobilePaymentUseCaseFactory implements Factory<TransactionUseCaseA> {
  /**
   * Not read in the constructor, so a provider that fails only surfaces when get is called.
   */
  private final Provider<MobilePaymentRepository> provider;

  public MobilePaymentUseCaseFactory(Provider<MobilePaymentRepository> provider) {
    this.provider = provider;
  }

  @Override
  public TransactionUseCaseA get() {
    return provideMobilePaymentUseCase(provider.get());
  }

  public static MobilePaymentUseCaseFactory create(Provider<MobilePaymentRepository> provider) {
    return new MobilePaymentUseCaseFactory(provider);
  }

  public static TransactionUseCaseA provideMobilePaymentUseCase(
      MobilePaymentRepository mobilePaymentRepository) {
    // Throws NullPointerException if createBackendProcessor returns null, keeping a null use case
    // out of injected code.
    return Preconditions.checkNotNullFromProvides(
        ProcessingModule.ProcessingProviders.createBackendProcessor(mobilePaymentRepository));
  }
}
