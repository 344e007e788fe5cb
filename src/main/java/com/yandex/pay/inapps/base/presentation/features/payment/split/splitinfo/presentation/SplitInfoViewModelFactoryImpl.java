/*
 * Adapts a SplitInfoViewModelFactory to SplitInfoViewModel.Factory; the adapter holds only the
 * delegate and adds no logic, so any change in how the view model is built belongs in the
 * delegate.
 */
package com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.presentation;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Provider;

import dagger.internal.InstanceFactory;

import app.factory.splitinfo.SplitInfoViewModelFactory;

public final class SplitInfoViewModelFactoryImpl implements SplitInfoViewModel.Factory {
  private final SplitInfoViewModelFactory delegate;

  SplitInfoViewModelFactoryImpl(SplitInfoViewModelFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public SplitInfoViewModel create(SavedStateHandle parameterSavedStateHandle) {
    return delegate.createViewModel(parameterSavedStateHandle);
  }

  /**
   * The Provider returned here yields the same adapter instance on every get.
   */
  public static Provider<SplitInfoViewModel.Factory> create(SplitInfoViewModelFactory delegate) {
    return InstanceFactory.create(new SplitInfoViewModelFactoryImpl(delegate));
  }
}
