/*
 * Adapts a BottomSheetNavViewModelCreator to BottomSheetNavViewModel.Factory, forwarding the
 * SavedStateHandle from create to the delegate's createViewModel and returning that view model as
 * is.
 */
package com.yandex.pay.inapps.base.presentation.navigation.bottomsheet;

import androidx.lifecycle.SavedStateHandle;

import bottomsheet.BottomSheetNavViewModelCreator;

import dagger.internal.Provider;

import dagger.internal.InstanceFactory;

public final class BottomSheetNavViewModelFactoryImpl implements BottomSheetNavViewModel.Factory {
  private final BottomSheetNavViewModelCreator delegate;

  BottomSheetNavViewModelFactoryImpl(BottomSheetNavViewModelCreator delegate) {
    this.delegate = delegate;
  }

  @Override
  public BottomSheetNavViewModel create(SavedStateHandle parameterSavedStateHandle) {
    return delegate.createViewModel(parameterSavedStateHandle);
  }

  /**
   * Returns a Provider fixed to one adapter, so every consumer of that Provider shares the same
   * delegate.
   */
  public static Provider<BottomSheetNavViewModel.Factory> create(
      BottomSheetNavViewModelCreator delegate) {
    return InstanceFactory.create(new BottomSheetNavViewModelFactoryImpl(delegate));
  }
}
