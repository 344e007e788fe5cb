/*
 * Display data for one coupon row, including whether it is currently selected.
 */
package ru.rustore.sdk.pay.internal

internal data class CouponUiModel(
    val id: CouponId,
    val nominal: String,
    val description: String,
    val timeInterval: String,
    val segment: CouponSegment,
    val selected: Boolean,
)
