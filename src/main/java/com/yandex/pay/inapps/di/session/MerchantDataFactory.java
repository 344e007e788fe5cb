/*
 * Derives MerchantData from the BaseConfig: get reads the config from its provider on each call
 * and passes it to SessionModule.SessionProviders.provideMerchantData, which must not return null.
 */
package com.yandex.pay.inapps.di.session;

import com.yandex.pay.inapps.base.api.MerchantData;
import com.yandex.pay.inapps.base.core.models.config.BaseConfig;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MerchantDataFactory implements Factory<MerchantData> {
  private final Provider<BaseConfig> provider;

  public MerchantDataFactory(Provider<BaseConfig> provider) {
    this.provider = provider;
  }

  @Override
  public MerchantData get() {
    return provideMerchantData(provider.get());
  }

  public static MerchantDataFactory create(Provider<BaseConfig> provider) {
    return new MerchantDataFactory(provider);
  }

  /**
   * Callable without a factory instance; a null from provideMerchantData throws
   * NullPointerException.
   */
  public static MerchantData provideMerchantData(BaseConfig merchantConfig) {
    return Preconditions.checkNotNullFromProvides(SessionModule.SessionProviders.provideMerchantData(merchantConfig));
  }
}
