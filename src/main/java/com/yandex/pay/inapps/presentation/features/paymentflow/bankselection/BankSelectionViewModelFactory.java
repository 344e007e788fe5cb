/*
 * Adapts a BankSelectionViewModelCreator to BankSelectionViewModel.Factory, forwarding each
 * SavedStateHandle unchanged to the creator's createViewModel.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.bankselection;

import androidx.lifecycle.SavedStateHandle;

import bankselectionviewmodel.BankSelectionViewModelCreator;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class BankSelectionViewModelFactory implements BankSelectionViewModel.Factory {
  private final BankSelectionViewModelCreator factory;

  BankSelectionViewModelFactory(BankSelectionViewModelCreator factory) {
    this.factory = factory;
  }

  public static Provider<BankSelectionViewModel.Factory> create(
      BankSelectionViewModelCreator factory) {
    // InstanceFactory holds this one object, so repeated get calls on the provider return the same
    // factory.
    return InstanceFactory.create(new BankSelectionViewModelFactory(factory));
  }

  @Override
  public BankSelectionViewModel create(SavedStateHandle handle) {
    // Called once per view model; the handle carries that screen's saved state.
    return factory.createViewModel(handle);
  }
}
