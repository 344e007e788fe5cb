/*
 * Immutable holders for a discount: a maximum rate kept as a string and an optional split discount
 * method, whose amount sits inside its cart item.
 */
package discount

import com.yandex.pay.inapps.core.finances.FinancialAmount
import payment.PaymentItem

data class Discounts(
    val maxDiscountRate: MaxDiscountRate,
    val discountMethods: DiscountMethods,
) {

    data class MaxDiscountRate(val value: String)
    data class DiscountMethods(val splitDiscount: DiscountMethod?)
    data class DiscountMethod(
        val slug: PaymentItem,
        val rate: String,
        val cartItem: DiscountCartItem,
    ) {
        /**
         * Unwraps cartItem.amount.raw so callers skip both wrapper classes.
         */
        val amount: FinancialAmount
            get() = cartItem.amount.raw
    }

    data class DiscountCartItem(
        val amount: DiscountAmount,
        val description: String,
    )

    data class DiscountAmount( val raw: FinancialAmount )
}
