/*
 * Each get takes the AddCardRepository from its provider at call time and runs the module method
 * again; nothing is cached in this class, so every get call repeats both steps.
 */
package com.yandex.pay.inapps.di.session;

import dagger.internal.Factory;

import app.payment.data.AddCardRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import transaction.TransactionUseCaseC;

/**
 * Builds TransactionUseCaseC from AddCardRepository through ProcessingModule.createProcessorD.
 */
public final class AddCardUseCaseFactory implements Factory<TransactionUseCaseC> {
  /**
   * Read only inside get, so the repository is resolved lazily, not at construction.
   */
  private final Provider<AddCardRepository> provider;

  public AddCardUseCaseFactory(Provider<AddCardRepository> provider) {
    this.provider = provider;
  }

  @Override
  public TransactionUseCaseC get() {
    return provideAddCardUseCase(provider.get());
  }

  public static AddCardUseCaseFactory create(Provider<AddCardRepository> provider) {
    return new AddCardUseCaseFactory(provider);
  }

  /**
   * A null from createProcessorD throws NullPointerException instead of being injected.
   */
  public static TransactionUseCaseC provideAddCardUseCase(AddCardRepository addCardRepository) {
    return Preconditions.checkNotNullFromProvides(
        ProcessingModule.ProcessingProviders.createProcessorD(addCardRepository));
  }
}
