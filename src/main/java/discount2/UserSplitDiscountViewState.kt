/*
 * Holds a discount amount and two display flags for a discount view, plus a preset that represents
 * no discount.
 */
package discount2

import java.math.BigDecimal

internal data class UserSplitDiscountViewState(
    val discount: BigDecimal,
    val isDiscountUntil: Boolean,
    val hideViewWhenZeroDiscount: Boolean
) {
    companion object {
        /**
         * This is a getter, so each access builds a new instance with a zero discount and hiding
         * turned on.
         */
        val Zero: UserSplitDiscountViewState
            get() = UserSplitDiscountViewState(
                discount = BigDecimal.ZERO,
                isDiscountUntil = false,
                hideViewWhenZeroDiscount = true
            )
    }
}
