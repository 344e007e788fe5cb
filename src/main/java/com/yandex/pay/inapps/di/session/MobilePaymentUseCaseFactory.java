package com.yandex.pay.inapps.di.session;

import dagger.internal.Factory;

import app.payment.data.MobilePaymentRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import transaction.MobilePaymentUseCase;

/**
 * Builds MobilePaymentUseCase from the repository through ProcessingModule.providers.
 */
public final class MobilePaymentUseCaseFactory implements Factory<MobilePaymentUseCase> {
  private final Provider<MobilePaymentRepository> provider;

  public MobilePaymentUseCaseFactory(Provider<MobilePaymentRepository> provider) {
    this.provider = provider;
  }

  /**
   * Nothing is cached: each call fetches a repository and asks the module again, so any reuse
   * depends on the provider or module.
   */
  @Override
  public MobilePaymentUseCase get() {
    return provideMobilePaymentUseCase(provider.get());
  }

  public static MobilePaymentUseCaseFactory create(Provider<MobilePaymentRepository> provider) {
    return new MobilePaymentUseCaseFactory(provider);
  }

  public static MobilePaymentUseCase provideMobilePaymentUseCase(
      MobilePaymentRepository mobilePaymentRepository) {
    return Preconditions.checkNotNullFromProvides(
        ProcessingModule.providers.provideMobilePaymentUseCase(mobilePaymentRepository));
  }
}
