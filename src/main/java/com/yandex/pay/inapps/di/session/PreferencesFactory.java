/*
 * Obtains SharedPreferences from SessionModule.SessionProviders.provideSharedPreferences, giving
 * it an Android Context and an Environment that are each resolved from their own provider on every
 * get.
 */
package com.yandex.pay.inapps.di.session;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import environment.Environment;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  /**
   * Kept separate from the Context provider so each dependency can be supplied independently.
   */
  private final Provider<Environment> configProvider;

  public PreferencesFactory(Provider<Context> contextProvider,
      Provider<Environment> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public SharedPreferences get() {
    return providePreferences(contextProvider.get(), configProvider.get());
  }

  public static PreferencesFactory create(Provider<Context> contextProvider,
      Provider<Environment> configProvider) {
    return new PreferencesFactory(contextProvider, configProvider);
  }

  /**
   * Usable without a factory instance when both inputs are already at hand; a null result throws
   * NullPointerException.
   */
  public static SharedPreferences providePreferences(Context context, Environment config) {
    return Preconditions.checkNotNullFromProvides(SessionModule.SessionProviders.provideSharedPreferences(context, config));
  }
}
