/*
 * Adapts a UserSettingsViewModelCreator to UserSettingsViewModel.Factory, turning the no-argument
 * create into a call to the delegate's createViewModel.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings;

import dagger.internal.Provider;

import dagger.internal.InstanceFactory;

import app.settings3.UserSettingsViewModelCreator;

public final class UserSettingsViewModelFactoryImpl implements UserSettingsViewModel.Factory {
  private final UserSettingsViewModelCreator delegate;

  UserSettingsViewModelFactoryImpl(UserSettingsViewModelCreator delegate) {
    this.delegate = delegate;
  }

  @Override
  public UserSettingsViewModel create() {
    return delegate.createViewModel();
  }

  /**
   * Wraps a fresh adapter in an InstanceFactory; repeated get calls on that Provider share it
   * rather than building new adapters.
   */
  public static Provider<UserSettingsViewModel.Factory> create(UserSettingsViewModelCreator delegate
      ) {
    return InstanceFactory.create(new UserSettingsViewModelFactoryImpl(delegate));
  }
}
