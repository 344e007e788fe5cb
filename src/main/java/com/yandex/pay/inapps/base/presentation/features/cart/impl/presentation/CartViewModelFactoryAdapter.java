/*
 * Bridges a CartViewModelProvider to CartViewModel.Factory: create passes the SavedStateHandle to
 * the provider's get, and createProvider wraps one adapter in a Provider that always returns that
 * adapter.
 */
package com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Provider;

import cart.CartViewModelProvider;

import dagger.internal.InstanceFactory;

public final class CartViewModelFactoryAdapter implements CartViewModel.Factory {

    private final CartViewModelProvider delegate;

    /**
     * Package-private, so outside code reaches the adapter only through createProvider.
     */
    CartViewModelFactoryAdapter(CartViewModelProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public CartViewModel create(SavedStateHandle handle) {
        return delegate.get(handle);
    }

    public static Provider<CartViewModel.Factory> createProvider(CartViewModelProvider delegate) {
        return InstanceFactory.create(new CartViewModelFactoryAdapter(delegate));
    }
}
