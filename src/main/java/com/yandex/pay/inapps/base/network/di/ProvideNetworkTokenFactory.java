/*
 * Feeds a ContactsUseCase from its provider into the loyalty mediator method and returns the
 * DefaultBackendUseCase it builds.
 */
package com.yandex.pay.inapps.base.network.di;

import sbp.usecase.DefaultBackendUseCase;
import app.contacts.ContactsUseCase;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a ContactsUseCase into the DefaultBackendUseCase built by
 * NetworkMediationModule.provideLoyaltyMediator.
 */
public final class ProvideNetworkTokenFactory implements Factory<DefaultBackendUseCase> {
  private final Provider<ContactsUseCase> provider;

  public ProvideNetworkTokenFactory(Provider<ContactsUseCase> provider) {
    this.provider = provider;
  }

  @Override
  public DefaultBackendUseCase get() {
    // Repeats the lookup and the module call every time it is invoked.
    return provideNetworkToken(provider.get());
  }

  public static ProvideNetworkTokenFactory create(Provider<ContactsUseCase> provider) {
    return new ProvideNetworkTokenFactory(provider);
  }

  /**
   * Can be called without a Provider; throws NullPointerException if provideLoyaltyMediator gives
   * null.
   */
  public static DefaultBackendUseCase provideNetworkToken(ContactsUseCase provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideLoyaltyMediator(provider));
  }
}
