/*
 * On each get the RemoteConfig is taken from its provider at that moment and passed to
 * provideRetriesPolicy, so the result follows whatever RemoteConfig the provider returns at call
 * time rather than at construction.
 */
package com.yandex.pay.inapps.di.session;

import com.yandex.pay.inapps.core.remoteconfig.RemoteConfig;
import com.yandex.pay.inapps.data.remoteconfig.RetriesPolicyProvider;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Derives RetriesPolicyProvider from RemoteConfig through SessionModule.SessionProviders.
 */
public final class RetriesPolicyProviderFactory implements Factory<RetriesPolicyProvider> {
  private final Provider<RemoteConfig> provider;

  public RetriesPolicyProviderFactory(Provider<RemoteConfig> provider) {
    this.provider = provider;
  }

  @Override
  public RetriesPolicyProvider get() {
    return provideRetriesPolicyProvider(provider.get());
  }

  public static RetriesPolicyProviderFactory create(Provider<RemoteConfig> provider) {
    return new RetriesPolicyProviderFactory(provider);
  }

  public static RetriesPolicyProvider provideRetriesPolicyProvider(RemoteConfig remoteConfig) {
    // A null retries policy throws NullPointerException here rather than being injected.
    return Preconditions.checkNotNullFromProvides(
        SessionModule.SessionProviders.provideRetriesPolicy(remoteConfig));
  }
}
