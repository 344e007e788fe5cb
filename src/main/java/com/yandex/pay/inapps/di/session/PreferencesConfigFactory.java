/*
 * Maps the BaseConfig to an Environment: each get reads the config from its provider and passes it
 * to SessionModule.providers.providePreferencesConfig, rejecting a null result.
 */
package com.yandex.pay.inapps.di.session;

import com.yandex.pay.inapps.base.core.models.config.BaseConfig;

import dagger.internal.Factory;

import environment.Environment;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesConfigFactory implements Factory<Environment> {
  private final Provider<BaseConfig> provider;

  public PreferencesConfigFactory(Provider<BaseConfig> provider) {
    this.provider = provider;
  }

  @Override
  public Environment get() {
    return providePreferencesConfig(provider.get());
  }

  public static PreferencesConfigFactory create(Provider<BaseConfig> provider) {
    return new PreferencesConfigFactory(provider);
  }

  public static Environment providePreferencesConfig(BaseConfig baseConfig) {
    // Goes through the providers member of SessionModule rather than SessionProviders; a null
    // return throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(
        SessionModule.providers.providePreferencesConfig(baseConfig));
  }
}
