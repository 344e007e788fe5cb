/*
 * Adapts a SplitErrorViewModelCreator to SplitErrorViewModel.Factory; create takes no arguments
 * and returns whatever the delegate's createViewModel builds.
 */
package com.yandex.pay.inapps.base.presentation.features.error.split;

import dagger.internal.Provider;

import error.SplitErrorViewModelCreator;

import dagger.internal.InstanceFactory;

public final class SplitErrorViewModelFactoryImpl implements SplitErrorViewModel.Factory {
  private final SplitErrorViewModelCreator delegate;

  SplitErrorViewModelFactoryImpl(SplitErrorViewModelCreator delegate) {
    this.delegate = delegate;
  }

  @Override
  public SplitErrorViewModel create() {
    return delegate.createViewModel();
  }

  /**
   * Each call builds a new adapter, and the returned Provider hands back that one adapter on every
   * get.
   */
  public static Provider<SplitErrorViewModel.Factory> create(SplitErrorViewModelCreator delegate) {
    return InstanceFactory.create(new SplitErrorViewModelFactoryImpl(delegate));
  }
}
