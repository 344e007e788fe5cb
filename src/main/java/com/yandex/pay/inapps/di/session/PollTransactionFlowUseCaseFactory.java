/*
 * Produces the polling use case on demand: get pulls the PollTransactionRepository from its
 * provider and hands it to createProcessorB, repeating both steps on every call since the factory
 * keeps no result.
 */
package com.yandex.pay.inapps.di.session;

import dagger.internal.Factory;

import app.payment.data.PollTransactionRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import transaction.PollTransactionFlowUseCase;

/**
 * Builds PollTransactionFlowUseCase from PollTransactionRepository through
 * ProcessingModule.createProcessorB.
 */
public final class PollTransactionFlowUseCaseFactory implements Factory<PollTransactionFlowUseCase> {
  /**
   * Consulted only in get, never in the constructor, so the repository is resolved lazily.
   */
  private final Provider<PollTransactionRepository> provider;

  public PollTransactionFlowUseCaseFactory(Provider<PollTransactionRepository> provider) {
    this.provider = provider;
  }

  @Override
  public PollTransactionFlowUseCase get() {
    return providePollTransactionFlowUseCase(provider.get());
  }

  public static PollTransactionFlowUseCaseFactory create(
      Provider<PollTransactionRepository> provider) {
    return new PollTransactionFlowUseCaseFactory(provider);
  }

  public static PollTransactionFlowUseCase providePollTransactionFlowUseCase(
      PollTransactionRepository pollTransactionRepository) {
    // A null from createProcessorB throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(
        ProcessingModule.ProcessingProviders.createProcessorB(pollTransactionRepository));
  }
}
