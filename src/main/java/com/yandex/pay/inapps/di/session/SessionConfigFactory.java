/*
 * Combines two inputs into a SessionConfig: get resolves a BaseConfig and a SessionId from
 * separate providers and passes both to SessionModule.SessionProviders.provideSessionConfig. The
 * result is checked for null before it is returned.
 */
package com.yandex.pay.inapps.di.session;

import com.yandex.pay.inapps.SessionConfig;
import com.yandex.pay.inapps.base.core.models.config.BaseConfig;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import values.SessionId;

public final class SessionConfigFactory implements Factory<SessionConfig> {
  private final Provider<BaseConfig> configProvider;

  private final Provider<SessionId> paramsProvider;

  public SessionConfigFactory(Provider<BaseConfig> configProvider,
      Provider<SessionId> paramsProvider) {
    this.configProvider = configProvider;
    this.paramsProvider = paramsProvider;
  }

  @Override
  public SessionConfig get() {
    // configProvider is asked before paramsProvider, since Java evaluates arguments left to right.
    return provideSessionConfig(configProvider.get(), paramsProvider.get());
  }

  public static SessionConfigFactory create(Provider<BaseConfig> configProvider,
      Provider<SessionId> paramsProvider) {
    return new SessionConfigFactory(configProvider, paramsProvider);
  }

  /**
   * The SessionId arrives under the name sessionParams; a null SessionConfig from the module
   * throws NullPointerException.
   */
  public static SessionConfig provideSessionConfig(BaseConfig baseConfig,
      SessionId sessionParams) {
    return Preconditions.checkNotNullFromProvides(
        SessionModule.SessionProviders.provideSessionConfig(baseConfig, sessionParams));
  }
}
