package com.yandex.pay.inapps.di.session;

import com.yandex.pay.inapps.data.remoteconfig.metrica.RemoteConfigReporter;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import metrica.MetricaReporter;

/**
 * Wraps a MetricaReporter into a RemoteConfigReporter through SessionModule.providers.
 */
public final class RemoteConfigReporterFactory implements Factory<RemoteConfigReporter> {
  private final Provider<MetricaReporter> provider;

  public RemoteConfigReporterFactory(Provider<MetricaReporter> provider) {
    this.provider = provider;
  }

  /**
   * Each call fetches a reporter from the provider and asks the module again; nothing is cached.
   */
  @Override
  public RemoteConfigReporter get() {
    return provideRemoteConfigReporter(provider.get());
  }

  public static RemoteConfigReporterFactory create(Provider<MetricaReporter> provider) {
    return new RemoteConfigReporterFactory(provider);
  }

  public static RemoteConfigReporter provideRemoteConfigReporter(MetricaReporter reporter) {
    return Preconditions.checkNotNullFromProvides(
        SessionModule.providers.provideRemoteConfigReporter(reporter));
  }
}
