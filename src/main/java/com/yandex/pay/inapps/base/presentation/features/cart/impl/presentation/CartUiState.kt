/*
 * Defines the cart screen states. ShimmerContent holds only the number of placeholder rows.
 * Content carries the total, the items, the currency and an optional split discount; a null
 * discount hides the discount panel.
 */
package com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation

import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartItem
import com.yandex.pay.inapps.core.finances.FinancialAmount
import app.settings.CurrencyCode

sealed interface CartUiState {
    data class ShimmerContent(
        val itemCount: Int
    ) : CartUiState

    data class Content(
        val totalAmount: FinancialAmount,
        val orderList: List<CartItem>,
        val currencyCode: CurrencyCode,
        val splitDiscountSum: FinancialAmount?
    ) : CartUiState
}
