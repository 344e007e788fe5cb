/*
 * Adapts an InappsPaymentViewModelCreator to InappsPaymentViewModel.Factory, forwarding each
 * createViewModel call to the creator.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import inappspaymentviewmodel.InappsPaymentViewModelCreator;

public final class InappsPaymentViewModelFactory implements InappsPaymentViewModel.Factory {
  private final InappsPaymentViewModelCreator factory;

  InappsPaymentViewModelFactory(InappsPaymentViewModelCreator factory) {
    this.factory = factory;
  }

  public static Provider<InappsPaymentViewModel.Factory> create(
      InappsPaymentViewModelCreator factory) {
    // InstanceFactory wraps this one object, so every get on the provider returns the same
    // factory.
    return InstanceFactory.create(new InappsPaymentViewModelFactory(factory));
  }

  @Override
  public InappsPaymentViewModel createViewModel() {
    // Takes no handle; every input comes from the creator captured at construction.
    return factory.createViewModel();
  }
}
