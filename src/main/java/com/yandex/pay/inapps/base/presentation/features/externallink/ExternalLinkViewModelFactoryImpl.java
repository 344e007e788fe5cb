/*
 * Adapts an ExternalLinkViewModelFactory to ExternalLinkViewModel.Factory, passing the
 * SavedStateHandle straight through to the delegate, which alone decides how the view model is
 * built.
 */
package com.yandex.pay.inapps.base.presentation.features.externallink;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Provider;

import dagger.internal.InstanceFactory;

import viewmodel.ExternalLinkViewModelFactory;

public final class ExternalLinkViewModelFactoryImpl implements ExternalLinkViewModel.Factory {
  private final ExternalLinkViewModelFactory delegate;

  /**
   * Package-private, so code outside this package obtains the adapter through the static create
   * method.
   */
  ExternalLinkViewModelFactoryImpl(ExternalLinkViewModelFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public ExternalLinkViewModel create(SavedStateHandle parameterSavedStateHandle) {
    return delegate.createViewModel(parameterSavedStateHandle);
  }

  public static Provider<ExternalLinkViewModel.Factory> create(ExternalLinkViewModelFactory delegate) {
    return InstanceFactory.create(new ExternalLinkViewModelFactoryImpl(delegate));
  }
}
