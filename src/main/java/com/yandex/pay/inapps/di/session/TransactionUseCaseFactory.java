/*
 * Each get resolves a TransactionRepository from its provider and runs createProcessorC with it;
 * the factory keeps no result, so repeated calls run the module method again.
 */
package com.yandex.pay.inapps.di.session;

import dagger.internal.Factory;

import app.payment.data.TransactionRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import transaction.TransactionUseCaseB;

/**
 * Builds TransactionUseCaseB from TransactionRepository through ProcessingModule.createProcessorC.
 */
public final class TransactionUseCaseFactory implements Factory<TransactionUseCaseB> {
  /**
   * Read lazily inside get, never in the constructor.
   */
  private final Provider<TransactionRepository> provider;

  public TransactionUseCaseFactory(Provider<TransactionRepository> provider) {
    this.provider = provider;
  }

  @Override
  public TransactionUseCaseB get() {
    return provideTransactionUseCase(provider.get());
  }

  public static TransactionUseCaseFactory create(Provider<TransactionRepository> provider) {
    return new TransactionUseCaseFactory(provider);
  }

  public static TransactionUseCaseB provideTransactionUseCase(
      TransactionRepository transactionRepository) {
    // A null TransactionUseCaseB from the module throws NullPointerException instead of reaching
    // callers.
    return Preconditions.checkNotNullFromProvides(
        ProcessingModule.ProcessingProviders.createProcessorC(transactionRepository));
  }
}
