/*
 * Supplies the MapHolder from FeaturesModule.FeaturesProvider.provideFeatureRegistry; it needs no
 * inputs, so one shared factory instance serves every caller of create.
 */
package com.yandex.pay.inapps.di.activity.features;

import dagger.internal.Factory;

import app.features2.MapHolder;

import dagger.internal.Preconditions;

public final class FeaturesFactory implements Factory<MapHolder> {
  @Override
  public MapHolder get() {
    return provideFeatures();
  }

  public static FeaturesFactory create() {
    return SingletonHolder.getInstance();
  }

  public static MapHolder provideFeatures() {
    return Preconditions.checkNotNullFromProvides(FeaturesModule.FeaturesProvider.provideFeatureRegistry());
  }

  /**
   * Lazy holder: the single FeaturesFactory is built when create first touches this class, and JVM
   * class initialization guarantees it is built once even across threads.
   */
  private abstract static class SingletonHolder {
    private static final FeaturesFactory instance = new FeaturesFactory();

    static FeaturesFactory getInstance() {
      return instance;
    }
  }
}
