/*
 * Dagger wires the creator in through create, which wraps one adapter in a Provider;
 * createViewModel then forwards each request to that creator.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.sollavia;

import confirm3dsviewmodel.PaymentConfirm3dsViewModelCreator;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

/**
 * Adapts the creator to PaymentConfirm3dsViewModel.Factory. Creation takes no arguments and is
 * left entirely to the creator.
 */
public final class PaymentConfirm3dsViewModelFactory implements PaymentConfirm3dsViewModel.Factory {
  private final PaymentConfirm3dsViewModelCreator factory;

  PaymentConfirm3dsViewModelFactory(PaymentConfirm3dsViewModelCreator factory) {
    this.factory = factory;
  }

  public static Provider<PaymentConfirm3dsViewModel.Factory> create(
      PaymentConfirm3dsViewModelCreator factory) {
    // InstanceFactory returns this one adapter on every get, so every injection of the factory
    // shares the same creator.
    return InstanceFactory.create(new PaymentConfirm3dsViewModelFactory(factory));
  }

  @Override
  public PaymentConfirm3dsViewModel createViewModel() {
    return factory.createViewModel();
  }
}
