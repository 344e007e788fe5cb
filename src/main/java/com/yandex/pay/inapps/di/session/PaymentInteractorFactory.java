/*
 * Exposes a PaymentInteractorImpl as the PaymentInteractor interface: get fetches the
 * implementation from its provider and passes it through
 * ProcessingModule.ProcessingProviders.providePaymentInteractor, so dependents see only the
 * interface type.
 */
package com.yandex.pay.inapps.di.session;

import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor;

import dagger.internal.Factory;

import app.transaction.flow.PaymentInteractorImpl;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentInteractorFactory implements Factory<PaymentInteractor> {
  private final Provider<PaymentInteractorImpl> provider;

  public PaymentInteractorFactory(Provider<PaymentInteractorImpl> provider) {
    this.provider = provider;
  }

  @Override
  public PaymentInteractor get() {
    return providePaymentInteractor(provider.get());
  }

  public static PaymentInteractorFactory create(Provider<PaymentInteractorImpl> provider) {
    return new PaymentInteractorFactory(provider);
  }

  public static PaymentInteractor providePaymentInteractor(
      PaymentInteractorImpl paymentInteractor) {
    // Even though the argument is a concrete instance, the module result is still checked and a
    // null throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(
        ProcessingModule.ProcessingProviders.providePaymentInteractor(paymentInteractor));
  }
}
