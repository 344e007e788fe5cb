/*
 * Turns a Map from the provider into FeatureComponents via
 * FeaturesModule.FeaturesProvider.provideFeaturesFactoriesHolder, fetching the map afresh on each
 * get and rejecting a null result.
 */
package com.yandex.pay.inapps.di.activity.features;

import dagger.internal.Factory;

import app.features2.FeatureComponents;

import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class FeatureMapFactory implements Factory<FeatureComponents> {
  private final Provider<Map> provider;

  public FeatureMapFactory(Provider<Map> provider) {
    this.provider = provider;
  }

  @Override
  public FeatureComponents get() {
    return provideFeatureMap(provider.get());
  }

  public static FeatureMapFactory create(Provider<Map> provider) {
    return new FeatureMapFactory(provider);
  }

  /**
   * Static so the same conversion can be called directly without a factory instance; a null return
   * throws NullPointerException.
   */
  public static FeatureComponents provideFeatureMap(Map holder) {
    return Preconditions.checkNotNullFromProvides(FeaturesModule.FeaturesProvider.provideFeaturesFactoriesHolder(holder));
  }
}
