/*
 * Dagger factory that turns a Context provider into a YandexAuthSdk by passing the context to the
 * companion sdkProvider method. A fresh SDK is made on every get, which is why the auth component
 * wraps this factory in DoubleCheck.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.di;

import android.content.Context;

import com.yandex.authsdk.YandexAuthSdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class YandexAuthSdkFactory implements Factory<YandexAuthSdk> {
  private final Provider<Context> provider;

  public YandexAuthSdkFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  public static YandexAuthSdkFactory create(Provider<Context> provider) {
    return new YandexAuthSdkFactory(provider);
  }

  public static YandexAuthSdk provideYandexAuthSdk(Context context) {
    // A null SDK returned by the module method throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AuthFeatureModule.Companion.sdkProvider(context));
  }

  @Override
  public YandexAuthSdk get() {
    // The context is fetched on each call, so a null context fails at this point.
    return provideYandexAuthSdk(provider.get());
  }
}
