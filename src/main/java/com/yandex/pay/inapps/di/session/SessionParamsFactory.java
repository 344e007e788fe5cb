/*
 * Obtains the SessionId from a PaymentTokenFactory via
 * SessionModule.SessionProviders.provideSessionId, resolving the token factory from its provider
 * on each get and rejecting a null id.
 */
package com.yandex.pay.inapps.di.session;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.merchant.PaymentTokenFactory;

import values.SessionId;

public final class SessionParamsFactory implements Factory<SessionId> {
  private final Provider<PaymentTokenFactory> provider;

  public SessionParamsFactory(Provider<PaymentTokenFactory> provider) {
    this.provider = provider;
  }

  @Override
  public SessionId get() {
    return provideSessionParams(provider.get());
  }

  public static SessionParamsFactory create(Provider<PaymentTokenFactory> provider) {
    return new SessionParamsFactory(provider);
  }

  /**
   * Static form of the same step; a null SessionId throws NullPointerException.
   */
  public static SessionId provideSessionParams(PaymentTokenFactory paymentTokenFactory) {
    return Preconditions.checkNotNullFromProvides(
        SessionModule.SessionProviders.provideSessionId(paymentTokenFactory));
  }
}
