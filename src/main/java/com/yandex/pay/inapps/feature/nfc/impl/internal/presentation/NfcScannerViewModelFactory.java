/*
 * Adapts an NfcRepositoryDelegate to NfcScannerViewModel.Factory, so each createViewModel call is
 * forwarded to the delegate.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.presentation;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import nfcrepository.NfcRepositoryDelegate;

public final class NfcScannerViewModelFactory implements NfcScannerViewModel.Factory {
  private final NfcRepositoryDelegate repositoryDelegate;

  NfcScannerViewModelFactory(NfcRepositoryDelegate repositoryDelegate) {
    this.repositoryDelegate = repositoryDelegate;
  }

  public static Provider<NfcScannerViewModel.Factory> create(
      NfcRepositoryDelegate repositoryDelegate) {
    // InstanceFactory wraps this one object, so the provider returns the same factory every time.
    return InstanceFactory.create(new NfcScannerViewModelFactory(repositoryDelegate));
  }

  @Override
  public NfcScannerViewModel createViewModel() {
    // Takes no arguments, because everything the view model needs is already held by the delegate
    // captured at construction.
    return repositoryDelegate.createViewModel();
  }
}
