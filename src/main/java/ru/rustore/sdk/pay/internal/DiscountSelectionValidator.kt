/*
 * Checks a discount request against the current discount state. It throws
 * RuStorePaymentCommonException when no discount is loaded, or when the request asks for coupons
 * or bonuses that the state does not allow selecting.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class DiscountSelectionValidator(private val discountCalculator: DiscountOwner, private val request: DiscountRequest): Function0<Unit> {
    override fun invoke() {
        val discountStatus = discountCalculator.paymentComponent.discountRepository.discount.value ?: throw RuStorePaymentException.RuStorePaymentCommonException("Discount not available", null)
        // A null coupons field skips this check. Coupons requested while the state is neither
        // Available nor Selected fail.
        if ((request.coupons != null) && (discountStatus.coupons !is CouponsState.Available) && (discountStatus.coupons !is CouponsState.Selected)) {
            throw RuStorePaymentException.RuStorePaymentCommonException("Coupons selection is unavailable", null)
        }
        if ((request.bonuses != null) && (discountStatus.bonuses !is BonusesState.Accrual) && (discountStatus.bonuses !is BonusesState.Withdrawal)) {
            throw RuStorePaymentException.RuStorePaymentCommonException("Bonuses selection is unavailable", null)
        }
    }
}
