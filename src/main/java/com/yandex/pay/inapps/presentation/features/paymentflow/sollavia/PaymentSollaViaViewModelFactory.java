package com.yandex.pay.inapps.presentation.features.paymentflow.sollavia;

import confirm3dsviewmodel.PaymentSollaViaViewModelCreator;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

/**
 * Adapts the creator to PaymentSollaViaViewModel.Factory. Creation takes no arguments and is
 * left entirely to the creator.
 */
public final class PaymentSollaViaViewModelFactory implements PaymentSollaViaViewModel.Factory {
  private final PaymentSollaViaViewModelCreator factory;

  PaymentSollaViaViewModelFactory(PaymentSollaViaViewModelCreator factory) {
    this.factory = factory;
  }

  public static Provider<PaymentSollaViaViewModel.Factory> create(
      PaymentSollaViaViewModelCreator factory) {
    // Wraps one instance, so every get() on the returned provider yields that same factory.
    return InstanceFactory.create(new PaymentSollaViaViewModelFactory(factory));
  }

  @Override
  public PaymentSollaViaViewModel createViewModel() {
    return factory.createViewModel();
  }
}
