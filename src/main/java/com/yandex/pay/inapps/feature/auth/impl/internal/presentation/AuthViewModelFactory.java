/*
 * Adapts an AuthViewModelCreator to AuthViewModel.Factory, passing the SavedStateHandle through
 * unchanged to the creator.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.presentation;

import androidx.lifecycle.SavedStateHandle;

import authviewmodel.AuthViewModelCreator;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class AuthViewModelFactory implements AuthViewModel.Factory {
  private final AuthViewModelCreator factory;

  AuthViewModelFactory(AuthViewModelCreator factory) {
    this.factory = factory;
  }

  public static Provider<AuthViewModel.Factory> create(
      AuthViewModelCreator factory) {
    // InstanceFactory wraps this single object, so every get on the returned provider yields the
    // same factory.
    return InstanceFactory.create(new AuthViewModelFactory(factory));
  }

  @Override
  public AuthViewModel createViewModel(SavedStateHandle handle) {
    // Each call builds a new view model for the given handle.
    return factory.createViewModel(handle);
  }
}
