/*
 * Adapts an AddBillingEmailViewModelCreator to AddBillingEmailViewModel.Factory, forwarding each
 * createViewModel call with no arguments.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.billingemail;

import billingemailviewmodel.AddBillingEmailViewModelCreator;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class AddBillingEmailViewModelFactory implements AddBillingEmailViewModel.Factory {
  private final AddBillingEmailViewModelCreator factory;

  AddBillingEmailViewModelFactory(AddBillingEmailViewModelCreator factory) {
    this.factory = factory;
  }

  public static Provider<AddBillingEmailViewModel.Factory> create(
      AddBillingEmailViewModelCreator factory) {
    // The returned provider wraps this single instance, so every get yields the same factory.
    return InstanceFactory.create(new AddBillingEmailViewModelFactory(factory));
  }

  @Override
  public AddBillingEmailViewModel createViewModel() {
    // Needs no SavedStateHandle, because the creator supplies everything the view model takes.
    return factory.createViewModel();
  }
}
