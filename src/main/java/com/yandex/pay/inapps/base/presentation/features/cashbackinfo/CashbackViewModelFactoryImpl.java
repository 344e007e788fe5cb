/*
 * Adapts a CashbackViewModelFactory to CashbackViewModel.Factory by forwarding each create call,
 * SavedStateHandle included, to the delegate and returning its view model unchanged.
 */
package com.yandex.pay.inapps.base.presentation.features.cashbackinfo;

import androidx.lifecycle.SavedStateHandle;

import app.di.viewmodel.CashbackViewModelFactory;

import dagger.internal.Provider;

import dagger.internal.InstanceFactory;

public final class CashbackViewModelFactoryImpl implements CashbackViewModel.Factory {
  private final CashbackViewModelFactory delegate;

  CashbackViewModelFactoryImpl(CashbackViewModelFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public CashbackViewModel create(SavedStateHandle parameterSavedStateHandle) {
    return delegate.createViewModel(parameterSavedStateHandle);
  }

  /**
   * Wraps one adapter in an InstanceFactory, so every get on the returned Provider yields that
   * same adapter.
   */
  public static Provider<CashbackViewModel.Factory> create(CashbackViewModelFactory delegate) {
    return InstanceFactory.create(new CashbackViewModelFactoryImpl(delegate));
  }
}
