package com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation.adapter

import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartItem

/**
 * A row of the cart list: one cart item, or a shimmer placeholder while the cart loads.
 */
internal sealed interface CartItemAdapterContract {
    data class Item(val cartItem: CartItem) : CartItemAdapterContract

    object Placeholder : CartItemAdapterContract
}
