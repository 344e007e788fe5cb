/*
 * Builds a SessionState from the SessionConfig by calling
 * SessionModule.SessionProviders.createMerchantIdHolder; each get fetches the config from its
 * provider first.
 */
package com.yandex.pay.inapps.di.session;

import com.yandex.pay.inapps.SessionConfig;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.remoteconfig.SessionState;

public final class SessionStateFactory implements Factory<SessionState> {
  private final Provider<SessionConfig> provider;

  public SessionStateFactory(Provider<SessionConfig> provider) {
    this.provider = provider;
  }

  @Override
  public SessionState get() {
    return provideSessionState(provider.get());
  }

  public static SessionStateFactory create(Provider<SessionConfig> provider) {
    return new SessionStateFactory(provider);
  }

  /**
   * The merchantConfig parameter is the SessionConfig passed to createMerchantIdHolder; a null
   * result throws NullPointerException.
   */
  public static SessionState provideSessionState(SessionConfig merchantConfig) {
    return Preconditions.checkNotNullFromProvides(SessionModule.SessionProviders.createMerchantIdHolder(merchantConfig));
  }
}
