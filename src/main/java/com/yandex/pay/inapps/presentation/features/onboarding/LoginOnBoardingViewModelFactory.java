/*
 * Adapts a LoginOnBoardingViewModelCreator to LoginOnBoardingViewModel.Factory, handing each
 * SavedStateHandle to the creator's get method.
 */
package com.yandex.pay.inapps.presentation.features.onboarding;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import onboardingviewmodel.LoginOnBoardingViewModelCreator;

public final class LoginOnBoardingViewModelFactory implements LoginOnBoardingViewModel.Factory {
  private final LoginOnBoardingViewModelCreator factory;

  LoginOnBoardingViewModelFactory(LoginOnBoardingViewModelCreator factory) {
    this.factory = factory;
  }

  public static Provider<LoginOnBoardingViewModel.Factory> create(
      LoginOnBoardingViewModelCreator factory) {
    // The provider wraps this single instance, so every get returns the same factory.
    return InstanceFactory.create(new LoginOnBoardingViewModelFactory(factory));
  }

  @Override
  public LoginOnBoardingViewModel create(SavedStateHandle handle) {
    // Each call builds a view model for the given handle; the creator names this method get rather
    // than create.
    return factory.get(handle);
  }
}
