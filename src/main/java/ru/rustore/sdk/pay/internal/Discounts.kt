package ru.rustore.sdk.pay.internal

/** The bonus choice sent with a discount request: earn bonuses, or spend them on the purchase. */
internal enum class BonusState { ACCRUAL, WITHDRAWAL }

/** Why a bonus state cannot be changed. */
enum class BonusesLockReason { COUPON_SELECTED, NOT_ENOUGH_BONUSES, AMOUNT_TOO_LOW, UNAVAILABLE }

/**
 * The user's bonuses on a purchase: none, earned by paying (Accrual), spent on it (Withdrawal), or
 * one of those fixed for [lockReason].
 */
sealed interface BonusesState {
    data object None : BonusesState
    data class Accrual(val availableBonuses: Int, val availableForWithdrawal: Int, val accrualAmount: Int) : BonusesState
    data class Withdrawal(val availableBonuses: Int, val withdrawAmount: Int, val accrualAmount: Int) : BonusesState
    data class AccrualLocked(val availableBonuses: Int, val withdrawAmount: Int, val accrualAmount: Int, val lockReason: BonusesLockReason) : BonusesState
    data class WithdrawalLocked(val availableBonuses: Int, val withdrawAmount: Int, val accrualAmount: Int, val lockReason: BonusesLockReason) : BonusesState
}

/** A coupon as the server lists it: id, nominal (minor units) and loyalty segment. */
internal data class AvailableCoupon(val id: String, val nominal: Int, val segment: String)

internal typealias SelectedCoupon = AvailableCoupon

/** The coupons of a purchase: none, some to choose from, some chosen, or fixed (locked). */
internal sealed interface CouponsState {
    data object None : CouponsState
    data class Available(val coupons: List<AvailableCoupon>) : CouponsState
    data class Selected(val coupons: List<AvailableCoupon>, val selected: List<AvailableCoupon>) : CouponsState
    data class Locked(val coupons: List<AvailableCoupon>) : CouponsState

    companion object {
        fun from(dto: CouponsDto): CouponsState = when {
            dto.available.isEmpty() && dto.selected.isEmpty() -> None
            dto.state.uppercase() == "LOCKED" -> Locked(dto.available)
            dto.selected.isNotEmpty() -> Selected(dto.available, dto.selected)
            else -> Available(dto.available)
        }
    }
}

/** A purchase's amount before and after its coupons and bonuses. */
internal data class Discount(
    val amount: Int,
    val couponsAmount: Int,
    val finalAmount: Int,
    val coupons: CouponsState,
    val bonuses: BonusesState,
)

/** Taken by [DiscountRequestBuilder], which writes the request body itself. */
internal class CouponRequestFactory

/** What the user asks to change: null leaves that part of the discount as it is. */
internal data class DiscountRequest(val coupons: List<String>?, val bonuses: BonusState?)

/** The discount last read for the purchase in the pay sheet. */
internal class DiscountRepository {
    val discount = ru.rustore.sdk.reactive.subject.MutableStateSubject<Discount?>(null)
}

internal class PaymentComponent(val discountRepository: DiscountRepository)

/** Whose discount a selection is checked against. */
internal class DiscountOwner(val paymentComponent: PaymentComponent)
