package com.yandex.pay.inapps.di.session;

import dagger.internal.Factory;

import app.payment.data.TransactionRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import transaction.TransactionUseCase;

/**
 * Builds TransactionUseCase from TransactionRepository through ProcessingModule.providers.
 */
public final class TransactionUseCaseFactory implements Factory<TransactionUseCase> {
  private final Provider<TransactionRepository> provider;

  public TransactionUseCaseFactory(Provider<TransactionRepository> provider) {
    this.provider = provider;
  }

  /**
   * Each call fetches the repository and asks the module again; this factory keeps no instance.
   */
  @Override
  public TransactionUseCase get() {
    return provideTransactionUseCase(provider.get());
  }

  public static TransactionUseCaseFactory create(Provider<TransactionRepository> provider) {
    return new TransactionUseCaseFactory(provider);
  }

  public static TransactionUseCase provideTransactionUseCase(
      TransactionRepository transactionRepository) {
    return Preconditions.checkNotNullFromProvides(
        ProcessingModule.providers.provideTransactionUseCase(transactionRepository));
  }
}
