package ru.rustore.sdk.pay.internal

/** Why a change of coupons or bonuses on the coupon screen did not happen; each has its own message. */
internal sealed interface CouponError

/** The service did not apply the coupon. */
internal data object CouponSelectionError : CouponError

/** The service did not take the coupon off. */
internal data object CouponUnselectError : CouponError

/** The coupons are fixed for this purchase: none can be applied. */
internal data object CouponSelectLockedError : CouponError

/** The coupons are fixed for this purchase: the applied one stays. */
internal data object CouponUnselectLockedError : CouponError

/** The service did not let the bonuses be spent. */
internal data object BonusesSelectionError : CouponError

/** The service did not stop the bonuses being spent. */
internal data object BonusesUnselectError : CouponError

/** The bonuses can only be earned on this purchase. */
internal data object BonusesSelectLockedError : CouponError

/** The bonuses must be spent on this purchase. */
internal data object BonusesUnselectLockedError : CouponError
