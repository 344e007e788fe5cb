/*
 * Converts a provided NetworkDrawableRequest into a BackendUseCaseWrapperTwo through the card
 * check mediator method, one conversion per get() call.
 */
package com.yandex.pay.inapps.base.network.di;

import app.usecase5.BackendUseCaseWrapperTwo;
import api.requests.NetworkDrawableRequest;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a NetworkDrawableRequest into the BackendUseCaseWrapperTwo built by
 * NetworkMediationModule.provideCardCheckMediator.
 */
public final class ProvideNetworkHostFactory implements Factory<BackendUseCaseWrapperTwo> {
  private final Provider<NetworkDrawableRequest> provider;

  public ProvideNetworkHostFactory(Provider<NetworkDrawableRequest> provider) {
    this.provider = provider;
  }

  @Override
  public BackendUseCaseWrapperTwo get() {
    // No result is stored, so repeated calls repeat both the provider lookup and the module call.
    return provideNetworkHost(provider.get());
  }

  public static ProvideNetworkHostFactory create(Provider<NetworkDrawableRequest> provider) {
    return new ProvideNetworkHostFactory(provider);
  }

  /**
   * Also callable without a Provider; throws NullPointerException if provideCardCheckMediator
   * returns null instead of handing null onward.
   */
  public static BackendUseCaseWrapperTwo provideNetworkHost(NetworkDrawableRequest provider) {
    return Preconditions.checkNotNullFromProvides(NetworkMediationModule.MediationProviders.provideCardCheckMediator(provider));
  }
}
