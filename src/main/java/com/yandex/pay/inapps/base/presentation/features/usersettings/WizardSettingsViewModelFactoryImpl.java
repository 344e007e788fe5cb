/*
 * Adapts a WizardSettingsViewModelCreator to WizardSettingsViewModel.Factory; create forwards the
 * caller's SavedStateHandle to the delegate and returns its result, and the static create exposes
 * one adapter through a Provider.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Provider;

import dagger.internal.InstanceFactory;

import app.settings3.WizardSettingsViewModelCreator;

public final class WizardSettingsViewModelFactoryImpl implements WizardSettingsViewModel.Factory {
  private final WizardSettingsViewModelCreator delegate;

  WizardSettingsViewModelFactoryImpl(WizardSettingsViewModelCreator delegate) {
    this.delegate = delegate;
  }

  /**
   * The handle is passed on as given; no copying or checking happens in this method.
   */
  @Override
  public WizardSettingsViewModel create(SavedStateHandle parameterSavedStateHandle) {
    return delegate.createViewModel(parameterSavedStateHandle);
  }

  public static Provider<WizardSettingsViewModel.Factory> create(
      WizardSettingsViewModelCreator delegate) {
    return InstanceFactory.create(new WizardSettingsViewModelFactoryImpl(delegate));
  }
}
