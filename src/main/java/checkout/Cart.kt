/*
 * Immutable cart snapshot: line items and a required total, with optional ids, coupons, discounts
 * and measurements; data-class equality compares every field.
 */
package checkout

import app.ids2.CartId
import app.ids2.ExternalId
import com.yandex.pay.inapps.core.finances.FinancialAmount

data class Cart(
    val items: List<CartItem>,
    val total: FinancialAmount,
    val cartId: CartId?,
    val externalId: ExternalId?,
    val coupons: List<@JvmSuppressWildcards Coupon>?,
    val discounts: List<@JvmSuppressWildcards Discount>?,
    val measurements: Measurements?,
)
