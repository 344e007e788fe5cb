/*
 * One cart line, identified by productId, with required quantity and total, plus optional pricing,
 * measurements and receipt details.
 */
package checkout

import com.yandex.pay.inapps.core.finances.FinancialAmount

data class CartItem(
    val productId: String,
    val quantity: CartItemQuantity,
    val total: FinancialAmount,
    val type: String?,
    val title: String?,
    val subtotal: FinancialAmount?,
    val discountedUnitPrice: String?,
    val unitPrice: FinancialAmount?,
    val measurements: Measurements?,
    val receipt: Receipt?
)
