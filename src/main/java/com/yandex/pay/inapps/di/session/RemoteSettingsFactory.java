/*
 * Produces a FormIdHolder from a RemoteSettingsSource: get resolves the source from its provider
 * and hands it to SessionModule.providers.provideRemoteSettings, whose result must be non-null.
 */
package com.yandex.pay.inapps.di.session;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import remotesettings.FormIdHolder;
import remotesettings.RemoteSettingsSource;

public final class RemoteSettingsFactory implements Factory<FormIdHolder> {
  private final Provider<RemoteSettingsSource> provider;

  public RemoteSettingsFactory(Provider<RemoteSettingsSource> provider) {
    this.provider = provider;
  }

  @Override
  public FormIdHolder get() {
    return provideRemoteSettings(provider.get());
  }

  public static RemoteSettingsFactory create(Provider<RemoteSettingsSource> provider) {
    return new RemoteSettingsFactory(provider);
  }

  /**
   * Static entry point with the same null check; a null FormIdHolder throws NullPointerException.
   */
  public static FormIdHolder provideRemoteSettings(RemoteSettingsSource remoteSettingsSource) {
    return Preconditions.checkNotNullFromProvides(
        SessionModule.providers.provideRemoteSettings(remoteSettingsSource));
  }
}
