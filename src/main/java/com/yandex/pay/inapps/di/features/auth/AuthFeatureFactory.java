/*
 * Extracts the AuthFeature from FeatureComponents: each get asks the provider for the current
 * holder and passes it to AuthFeatureHostModule.AuthFeatureProvider.provideAuthFeature.
 */
package com.yandex.pay.inapps.di.features.auth;

import com.yandex.pay.inapps.feature.auth.api.AuthFeature;

import dagger.internal.Factory;

import app.features2.FeatureComponents;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AuthFeatureFactory implements Factory<AuthFeature> {
  private final Provider<FeatureComponents> provider;

  public AuthFeatureFactory(Provider<FeatureComponents> provider) {
    this.provider = provider;
  }

  @Override
  public AuthFeature get() {
    return provideAuthFeature(provider.get());
  }

  public static AuthFeatureFactory create(Provider<FeatureComponents> provider) {
    return new AuthFeatureFactory(provider);
  }

  /**
   * Throws NullPointerException if provideAuthFeature returns null, so a missing feature surfaces
   * at injection time rather than later.
   */
  public static AuthFeature provideAuthFeature(FeatureComponents holder) {
    return Preconditions.checkNotNullFromProvides(AuthFeatureHostModule.AuthFeatureProvider.provideAuthFeature(holder));
  }
}
