/*
 * Builds the cart screen's content state from cart arguments, copying items, total and currency
 * and leaving the split discount null.
 */
package app.cart

import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartArgs
import com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation.CartUiState

fun CartArgs.toCartUiState(): CartUiState.Content = CartUiState.Content(
    orderList = items,
    totalAmount = totalAmount,
    currencyCode = currencyCode,
    splitDiscountSum = null
)
