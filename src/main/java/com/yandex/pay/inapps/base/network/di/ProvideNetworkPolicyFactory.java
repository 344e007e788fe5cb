/*
 * Yields a BackendUseCaseWrapperOne per get() call by passing a UserSettingsRequest from the
 * injected provider into the card bind mediator method.
 */
package com.yandex.pay.inapps.base.network.di;

import app.usecase5.BackendUseCaseWrapperOne;
import api.requests.UserSettingsRequest;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a UserSettingsRequest into the BackendUseCaseWrapperOne built by
 * NetworkMediationModule.provideCardBindMediator.
 */
public final class ProvideNetworkPolicyFactory implements Factory<BackendUseCaseWrapperOne> {
  private final Provider<UserSettingsRequest> provider;

  public ProvideNetworkPolicyFactory(Provider<UserSettingsRequest> provider) {
    this.provider = provider;
  }

  @Override
  public BackendUseCaseWrapperOne get() {
    // Neither the request nor the result is stored, so each call repeats the work unless a caching
    // provider wraps this factory.
    return provideNetworkPolicy(provider.get());
  }

  public static ProvideNetworkPolicyFactory create(Provider<UserSettingsRequest> provider) {
    return new ProvideNetworkPolicyFactory(provider);
  }

  /**
   * Static variant for callers with a request in hand; a null from provideCardBindMediator throws
   * NullPointerException.
   */
  public static BackendUseCaseWrapperOne provideNetworkPolicy(UserSettingsRequest provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideCardBindMediator(provider));
  }
}
