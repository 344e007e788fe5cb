/*
 * Every get asks the provider for a MetricaReporter2 and calls the session module again, so the
 * factory itself holds only the provider and no reporter.
 */
package com.yandex.pay.inapps.di.session;

import com.yandex.pay.inapps.data.remoteconfig.metrica.RemoteConfigReporter;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.factory.viewmodel.MetricaReporter2;

/**
 * Wraps a MetricaReporter2 into a RemoteConfigReporter through
 * SessionModule.provideRemoteConfigReporter.
 */
public final class RemoteConfigReporterFactory implements Factory<RemoteConfigReporter> {
  private final Provider<MetricaReporter2> provider;

  public RemoteConfigReporterFactory(Provider<MetricaReporter2> provider) {
    this.provider = provider;
  }

  @Override
  public RemoteConfigReporter get() {
    return provideRemoteConfigReporter(provider.get());
  }

  public static RemoteConfigReporterFactory create(Provider<MetricaReporter2> provider) {
    return new RemoteConfigReporterFactory(provider);
  }

  /**
   * Takes the reporter directly, for callers that already have one; if the module returns null,
   * checkNotNullFromProvides throws NullPointerException instead of returning it.
   */
  public static RemoteConfigReporter provideRemoteConfigReporter(MetricaReporter2 reporter) {
    return Preconditions.checkNotNullFromProvides(
        SessionModule.SessionProviders.provideRemoteConfigReporter(reporter));
  }
}
